package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.canvas.UniCanvas;

/**
 * Uni Item interface
 *
 */
public interface UniItem {
	/**
	 * Sets flags of UniItem
	 * @param flags UniItem flags that could be null
	 */
	public void setFlags(String flags);
	/**
	 * Returns flags of UniItem
	 * @return flags
	 */
	public String getFlags();
	
	/**
	 * Sets group for UniItem
	 * @param group Group name
	 */
	public void setGroup(String group);
	/**
	 * Returns group name
	 * @return group name
	 */
	public String getGroup();
	
	/**
	 * Returns name of UniItem
	 * @return name
	 */
	public String getName();	
	/**
	 * Sets name for UniItem
	 * @param name Name
	 */
	public void setName(String name);
		
	/**
	 * Destroys surface related data and references
	 */
	public void onSurfaceDestroy();
	/**
	 * Draws item on canvas
	 * @param canvas
	 */
	public void onSurfaceDraw(UniCanvas canvas);
	/**
	 * Sets drawable
	 * @param drawableResID
	 */
	public void setDrawable(int drawableResID);
	/**
	 * Moves Item to screen coordinates 
	 * @param originX
	 * @param originY
	 */
	public void moveTo(int originX, int originY);
	/**
	 * 
	 * @return Rect object that Represents surface for UniItem
	 */
	public Rect getRect();
	/**
	 * Creates instance copy of UniItem
	 * @return copied instance
	 */
	public UniItem createClon();
	/**
	 * Returns drawable resource id for UniItem
	 * @return resource id
	 */
	public int getDrawable();
	
	/**
	 * UniItemImpl loads this lazily from its activity. Fake and composite items throw.
	 */
	public Bitmap getBitmap();

	/**
	 * UniItemImpl draws with this paint, which may be null. A composite forwards it to its
	 * children.
	 */
	public void setPaint(Paint paint);	
	/**
	 * In UniItemImpl this replaces the image and recycles the previous bitmap unless that bitmap
	 * came from the activity.
	 */
	public void setBitmap(Bitmap bitmap);
	/**
	 * When set, UniItemImpl draws with this matrix instead of its x and y position.
	 */
	public void setMatrix(Matrix matrix);

	
	
	
}

/*
 * Does nothing on its own surface callbacks; its only job is getNewObject, which loads a
 * manipulation class by name through reflection and returns a new instance, so instances act as
 * prototypes for building the real manipulation.
 */
package com.elnonia.common.activities.uni.manipulation;

import android.view.MotionEvent;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.List;
import java.util.Map;

public class CustomItemManipulation implements UniItemManipulation {
	
	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout,
			List<UniItem> items, CommonSurfaceActivity activity) {
	}

	@Override
	public boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {
		// Reports touches as unhandled, since this object only creates other manipulations.
		return false;
	}
	
	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
	}
	
	@Override
	public void setProperties(Map<String, String> properties) {
	}

	@Override
	public UniItemManipulation getNewObject(String className, CommonSurfaceActivity activity) {
		// A null name fails at once, before any class lookup.
		if(className == null) throw new RuntimeException("Property class name is mandatory for CustomUniItemShuffling");
		
		// Class names starting with "." are relative to the activity's default package
		if(className.startsWith(".")) className =  activity.getDefPackage() + className;
		
		try {
			// Needs a public no-argument constructor; with default package "com.app", ".game.Drag"
			// loads "com.app.game.Drag".
			return  (UniItemManipulation)Class.forName(className).newInstance();
		} catch (Throwable t) {
			// A missing class, failed construction or a class that is not a UniItemManipulation
			// all surface as one unchecked exception.
			throw new RuntimeException(t);
		}
	}

	@Override
	public void onSurfaceDestroy() {
	}

	@Override
	public Map<String, String> getProperties() {
		return null;
	}

	@Override
	public void addOnTouchControlItem(UniItem item,
			OnManipulationActionListener listener, int align, String message) {}

}

/*
 * Feeds raw touch events to the first DrawByPointsUniItem in the item list. The target is found
 * lazily on touch and cached. prepare and onSurfaceDestroy release it through its own
 * onSurfaceDestroy, so the next touch searches the list again.
 */
package com.elnonia.alphabet.manipulators;

import android.view.MotionEvent;

import com.elnonia.alphabet.custom_items.DrawByPointsUniItem;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.manipulation.DefaultItemManipulation;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

import java.util.List;

/**
 * Letters draw manipulator
 *
 * - forwards touch events to the first DrawByPointsUniItem
 *
 */
public class LettersDrawItemManipulator extends DefaultItemManipulation {

	/**
	 * Null until a touch finds a DrawByPointsUniItem; cleared whenever the surface is prepared or
	 * destroyed.
	 */
	private DrawByPointsUniItem drawItem = null;
	
	@Override
	public void onSurfaceDestroy() {
		super.onSurfaceDestroy();
		if (this.drawItem != null) {
			drawItem.onSurfaceDestroy();
			drawItem = null;
		}
	}
	
	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> list, CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, list, activity);
		if (this.drawItem != null) {
			drawItem.onSurfaceDestroy();
			drawItem = null;
		}
	}
	
	@Override
	public boolean onSurfaceTouch(MotionEvent event, List<UniItem> list) {
		super.onSurfaceTouch(event, list);

		if (drawItem == null) {
			for (UniItem uniItem : list) {
				if (uniItem instanceof DrawByPointsUniItem) {
					drawItem = (DrawByPointsUniItem)uniItem;
					break;
				}
			}
		}

		if (drawItem != null) {
			
            // Coordinates are truncated to whole pixels; actions other than down, up and move are
            // ignored.
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	drawItem.onDownTouch(x, y, this);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
            	drawItem.onUpTouch(x, y);
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            	drawItem.onMoveTouch(x, y, this);
            }
		}

		// True, meaning the event was consumed, only when a draw item exists, whatever the base
		// handler returned.
		return (drawItem != null);
	}
	
	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new LettersDrawItemManipulator();
	}
}

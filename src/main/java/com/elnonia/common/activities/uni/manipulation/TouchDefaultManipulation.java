package com.elnonia.common.activities.uni.manipulation;

import android.view.MotionEvent;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniItemTouchable;
import com.elnonia.common.helpers.ItemHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for developers who wants to create fully customized
 * item manipulations. Initially designed for applications where
 * items should react on user touches by itself - for example it
 * should flash. 
 *
 */
public abstract class TouchDefaultManipulation extends DefaultItemManipulation implements OnManipulationMessanger{

	private OnManipulationActionListener listener;

	@Override
	public final boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {			
		// Control items are checked first, then the same touch is handled here as well.
		super.onSurfaceTouch(event, items);
		
		//NULL check
		if(items == null || event == null) return false;

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			
			// Find items at touch point, topmost first, and sort them by touch range
			
			List<TouchRange> list = new LinkedList<TouchRange>();
			
			// Topmost first. A negative touch range means the item was not touched.
			for (int i = items.size() - 1; i >= 0; i--) {
				UniItem item = items.get(i);
				
				float boundsDist = ItemHelper.getTouchRange(getActivity(), item, x, y);
				
				if(boundsDist >= 0) list.add(new TouchRange(item, boundsDist));				
			}
			
			// Ascending by range. The sort is stable, so equal ranges keep topmost-first order.
			Collections.sort(list);
			
			List<UniItem> touchedItems = new LinkedList<UniItem>();
			
			for (TouchRange range : list) {
				touchedItems.add(range.getItem());
			}

			//Pass message to manipulation operation for optional execution
			String message = null;
			// The hook runs only when at least one item was touched.
			if(touchedItems.size() > 0) message = onSurfaceTouchItem(touchedItems, items);			

			//Send to all touched elements if they can interact with user on their own ))
			for (UniItem item : touchedItems) {
				// The message is passed through touchable items in order. Once one returns null,
				// later items are skipped.
				if(message != null && item instanceof UniItemTouchable) 
					message = ((UniItemTouchable)item).touch(message, x, y, listener, this);
			}
			
			if(message != null) sendMessage(message);
		}
		// On touch clients should not to be perform some of actions by default
		return false;
	}
	
	/**
	 * Developers that extends this class should define this method.
	 * It fires on user touch only that met an item. List of items
	 * contains touched items sorted by their touch range.
	 * List can't be empty, but can contain one element.
	 * @param touchedItems List of items reacted on user touch.
	 * @return {@link UniItemTouchable#touch(String, int, int, OnManipulationActionListener, TouchDefaultManipulation)}
	 */
	protected abstract String onSurfaceTouchItem(List<UniItem> touchedItems, List<UniItem>  allItems);
	
	
	@Override
	public final void registrateListener(OnManipulationActionListener listener) {
		this.listener = listener;
	}

	private static class TouchRange implements Comparable<TouchRange>{
		private UniItem item;
		private float range;
		
		public TouchRange(UniItem item, float range) {
			super();
			this.item = item;
			this.range = range;
		}

		@Override
		public int compareTo(TouchRange oth) {
			// Orders by ascending range, with equal ranges comparing as 0.
			return oth.range == this.range ? 0 : oth.range > this.range ? -1 : 1; 
		}

		public UniItem getItem() {
			return item;
		}		
	}
	
	/**
	 * Clients can parse here specific messages that should be handled by
	 * main activity. This method send message that received from item
	 * touches to activity for handling.
	 * @param message Message for activity
	 */
	public final void sendMessage(String message){
		// Without a registered listener the message is dropped.
		if(this.listener != null) this.listener.onMessage(message);
	}
}

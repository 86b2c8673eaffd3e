package com.elnonia.alphabet.tmp;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniItemTouchable;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.DefaultItemManipulation;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.OnManipulationMessanger;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

import java.util.Collections;
import java.util.List;

/**
 * Dragging items on the surface. ACTION_DOWN takes the topmost item without the NOT_MOVED flag,
 * ACTION_MOVE drags it inside the canvas, and ACTION_UP drops it. If no ACTION_MOVE came between
 * DOWN and UP, the item counts as touched instead of dropped.
 */
public class NewMoveManipulator extends DefaultItemManipulation implements OnManipulationMessanger {

	public interface Flags{
		String NOT_MOVED = "not_moved";					// If item is not moveable. You can only touch it				
	}
	
	
	private Rect canvasBounds;
	
	private OnManipulationActionListener listener = null;
	private UniItem itemForMoving = null;
	private UniItem itemForTouching = null;
	private int dx=0, dy=0;
	private List<UniItem> lastItems = null;
	private boolean justTouched = false; 
	
	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items, CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, items, activity);
		canvasBounds = canvas.getClipBounds();
	}

	@Override
	public UniItemManipulation getNewObject(String property,
			CommonSurfaceActivity activity) {
		// Returns a fresh instance each time; the property and activity are not used.
		return new NewMoveManipulator();
	}
	
	@Override
	public void registrateListener(OnManipulationActionListener listener) {
		this.listener = listener;		
	}
	

	@Override
	public synchronized boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {
		super.onSurfaceTouch(event, items);
		// Keeps the caller's list itself, not a copy. Reordering here and in subclasses changes
		// that list, and onSurfaceDestroy clears it.
		lastItems = items == null ? Collections.EMPTY_LIST : items;
		
		if (items != null){
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN){
				// Находим объект, котоорый попал в точку касания
				itemForMoving = getContainsItem(x, y, items, Flags.NOT_MOVED);
				// Если нашли
				if (itemForMoving != null){
					Rect r = itemForMoving.getRect();
					// Keeps the grab offset so the item does not jump under the finger. Left 100
					// touched at x 130 gives dx -30; a finger at 200 then puts left at 170.
					dx = r.left - x;
					dy = r.top - y;
					sendMessage(onTakeItem(itemForMoving));
					// в конец списка, то есть в конец зоны рисования
					// при подсчете попадания он оказывается в самом конце, то есть всегда сверху стоит 
					// последний взятый
					int touchItemIndex = items.indexOf(itemForMoving);
					items.add(items.remove(touchItemIndex));
					// Не касаемся больше
					itemForTouching = null;
					// mark the item as touched (not moved)
					justTouched = true;
				} else {
					// Passing null ignores NOT_MOVED, so fixed items can still be touched here.
					itemForTouching = getContainsItem(x, y, items, null);
				}
			} else if (MotionEvent.ACTION_MOVE == event.getAction() && itemForMoving != null && canvasBounds != null){
				int resultX = x + dx;
				int resultY = y + dy;
				Rect r = itemForMoving.getRect();
				if (resultX < 0){
					resultX = 0;
				}
				if (resultY < 0){
					resultY = 0;
				}
				// The right and bottom clamps run after the zero clamps, so they win. Canvas width
				// 800, item width 100, resultX 750 gives 700.
				if (r.width() + resultX > canvasBounds.width()) {
					resultX = canvasBounds.width() - r.width();
				}
				if (r.height() + resultY > canvasBounds.height()) {
					resultY = canvasBounds.height() - r.height();
				}
				itemForMoving.moveTo(resultX, resultY);
				// Не касаемся больше
				itemForTouching = null;
				// the item has been already moved, it is not just touched anymore
				justTouched = false;
			} else if (MotionEvent.ACTION_UP == event.getAction() && itemForMoving != null){
				// Any ACTION_MOVE, even one of zero distance, clears this, so the release becomes
				// a drop.
				if (justTouched) {
					onTouchItem(itemForMoving, x, y);
				} else {
					sendMessage(onDropItem(itemForMoving));
				}
				itemForTouching = null;
				itemForMoving = null;
				justTouched = false;
			} else if (MotionEvent.ACTION_UP == event.getAction() && itemForTouching != null){
				onTouchItem(itemForTouching, x, y);
				itemForTouching = null;
				itemForMoving = null;
				justTouched = false;
			}
		}

		
		// The event is always consumed, even when items is null.
		return true;
	}
	
	private void sendMessage(String command){
		// A null command means nothing to send; with no listener registered, messages are dropped.
		if (command != null && listener != null){
			listener.onMessage(command);
		}
	}
	
	
	/**
	 * Called when item was taken
	 * @return command to be sent, if no - null
	 */
	protected String onTakeItem(UniItem touchItem){
		return null;
	}
	
	/**
	 * Called when item was dropped. This method is not called if item has been just touched
	 * @return command to be sent, if no - null
	 */
	protected String onDropItem(UniItem touchItem){
		return null;
	}
	
	/**
	 * Called when item was just touched. This method is called instead of {@link #onDropItem(UniItem)} method
	 * @param touchItem The touched item
	 * @param x x coordinate of touching
	 * @param y y coordinate of touching
	 */
	protected void onTouchItem(UniItem touchItem, int x, int y) {
		if (touchItem != null && touchItem instanceof UniItemTouchable) {
			((UniItemTouchable)touchItem).touch("wrong", x, y, listener, this);
		}
		// Also reset here because subclasses may call this outside ACTION_UP.
		justTouched = false;
	}
	
	/**
	 * Находим объект, котоорый попал в точку касания
	 */
	private static UniItem getContainsItem(int x, int y, List<UniItem> items, String excludedFlag){
		// Scans from the end so the item drawn last, on top, wins where items overlap.
		for (int i =items.size()-1; i>=0; --i){
			UniItem item = items.get(i);
			if (item.getRect().contains(x, y) && (excludedFlag == null || !UniItemHelper.hasFlag(item, excludedFlag))){
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Use for getting list of last touched items
	 */
	public final List<UniItem> getLastTouchedItems(){
		return lastItems;
	}
	
	public final UniItem getTouchedItem(){
		// The item being dragged, or null between gestures.
		return itemForMoving;
	}

	@Override
	public void onSurfaceDestroy() {
		super.onSurfaceDestroy();
		if (lastItems != null){
			lastItems.clear();
			lastItems = null;
		}
	}

	
}

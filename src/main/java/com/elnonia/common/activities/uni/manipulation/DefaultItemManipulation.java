package com.elnonia.common.activities.uni.manipulation;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.helpers.SoundHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base manipulation that keeps control items laid out along the top edge, the activity's sound
 * items and string properties.
 */
public abstract class DefaultItemManipulation implements UniItemManipulation {
	
	public static final String DISABLE_CONTROL_MESSAGES = "disabled_messages";
	
	private CommonSurfaceActivity	activity 			    = null;
	private List<ControlItem> controlItems 		  = new LinkedList<ControlItem>();
	private List<ControlItem> currentControlItems = new LinkedList<ControlItem>();
	private List<UniItem> soundItems 		 	  	  = null;
	/**
	 * Reflects only the last ACTION_DOWN: true when it hit a control item. Other touch actions
	 * leave it unchanged.
	 */
	private boolean actionsPerformed 				  	= false;	
	private Map<String, String> properties        = new HashMap<String, String>();
	// Set when control items must be laid out again on the next draw
	boolean controlLayoutPending = false;
	
	/*********************************
	 * INITIALIZATION 
	 *********************************/
	
	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items, CommonSurfaceActivity activity){
		this.activity = activity;			
		SoundHelper.init(activity);
		
		//Sound items are taken from the items loaded by the activity
		if(!(getActivity() instanceof UniXMLItemSurfaceActivity))
			throw new RuntimeException("Manipulator accepts UniXMLItemSurfaceActivity only");
		
		// This must follow the instanceof check, or the cast would fail. Sound items are the
		// loaded items in the "sounds" group.
		soundItems = UniItemHelper.getUniItemsForGroup(((UniXMLItemSurfaceActivity)activity).getLoadedItems(), CommonTags.SOUNDS_GROUP); 

    // The list is kept by reference, so onSurfaceDestroy clearing it also empties the caller's
    // list.
    this.items = items;
		// Forces control layout and the question sound on the next draw.
		controlLayoutPending = true;
	}
	
	private List<UniItem> items;
	
	/**
	 * Rebuilds one shared list on every call, so callers must not hold it across calls. It is
	 * empty while no activity is set.
	 */
	private List<ControlItem> getCurrentControlItem(){
		currentControlItems.clear();
		if( activity != null){
			String hidedControls = activity.getCustomData(DISABLE_CONTROL_MESSAGES);
			for (ControlItem item : controlItems) {
				// Matching is by substring: message "back" is hidden when the value is
				// "back,done".
				if(hidedControls != null && hidedControls.contains(item.message))
					continue;
				
				currentControlItems.add(item);
			}
		}
		return currentControlItems;
	}

	@Override
	public void onSurfaceDestroy(){
		controlItems.clear();
		currentControlItems.clear();
		activity   = null;
		soundItems = null;
    if(items != null){
      items.clear();
      items = null;
    }
		
		SoundHelper.onDestroy();
	}
	
	public CommonSurfaceActivity getActivity(){
		return activity;
	}
	
	/*********************************
	 * MAINTAIN 
	 *********************************/

	public final boolean isDefaultActionPreformed() {
		return actionsPerformed;
	}
	
	
	/*********************************
	 * IMPLEMENTATION of LOGIC 
	 *********************************/
	
	@Override
	public boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {
		boolean processed = false;
		// Only ACTION_DOWN checks control items. Other actions return false.
		if(event.getAction() != MotionEvent.ACTION_DOWN) return processed;
				
		// Check for any control item under the touch point and send its message to the listener
		for (ControlItem item : getCurrentControlItem()) {
			Rect r = item.item.getRect();
			if(r.contains((int)event.getX(), (int)event.getY())){
				actionsPerformed = true; // Mark that actions already processed
				item.listener.onMessage(item.message);
				processed = true;
				return processed;
			}
		}
		actionsPerformed = false;
		
		return processed;
	}
	
	/** 
	 * 	Designed to help select item for user interaction.
	 * WARNING list with items  you parsed to this factory method must be ordered ASC like it must be drawn,
	 * so first from that list item that reside top
	 * will be selected - returned
	 * @param items
	 * @return first item that new coordinates are under input point within received list
	 */
	protected final UniItem getUniItem(int x, int y, List<UniItem> items, String... exceptFlag){
		// Scans from last to first so the topmost drawn item wins. Items whose flags contain any
		// except flag as a substring are skipped.
		OUTER:
		   for (int i = items.size() - 1; i >= 0; i--) {
				UniItem item = items.get(i);
				String itemFlags = item.getFlags();
				for (String flag : exceptFlag) {
					if(itemFlags != null && flag != null && itemFlags.contains(flag)) continue OUTER;
				}
				Rect r = item.getRect();
				if(r.contains(x, y)) return item;
			}
		
		return null;
	}

	/** 
	 * 	Designed to help select item for user interaction.
	 * @param items
	 * @return first item of the list, other than exceptItem, whose center is closer
	 * than range to the input point on both axes, or null
	 */
	protected final UniItem getNearItem(int x, int y, List<UniItem> items, int range, UniItem exceptItem){
		// Returns the first match in list order, not the nearest. The bound is strict, so a
		// distance of exactly range misses.
		for (UniItem item : items) {
			if( exceptItem == item ) continue;
			
			Rect r = item.getRect();
			if( Math.abs(r.centerX() - x) < range && Math.abs(r.centerY() - y) < range)
					return item;
		}
		
		return null;
	}

	@Override
	public final void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	
	@Override
	public final Map<String, String> getProperties() {
		return properties;
	}
	
	public final boolean getBooleanProperty(String id){
		String v = getProperties().get(id);
		// Only "true", in any letter case, gives true. A missing or other value gives false.
		return v == null ? false : Boolean.parseBoolean(v);
	}
	
	public final String getStringProperty(String id){
		return getProperties().get(id);
	}
	
	@Override
	public void onSurfaceDraw(UniCanvas canvas){
		// Lay out the currently visible control items: left, center and right aligned
		if(controlLayoutPending){
			List<UniItem> leftItems = new LinkedList<UniItem>();
			List<UniItem> centerItems = new LinkedList<UniItem>();
			List<UniItem> rightItems = new LinkedList<UniItem>();
			
			for (ControlItem item : getCurrentControlItem()) {
				// 0 is left, 1 is center, and any other value is right. All control items sit at y
				// = 0.
				if(item.align == 0) leftItems.add(item.item);
				else if(item.align == 1) centerItems.add(item.item);
				else rightItems.add(item.item);
			}
			
			final int canvasWidth = canvas.getWidth();
			
			moveItems(leftItems, 0);
			// The first pass at offset 0 only measures width. Canvas 800 with center widths 100+60
			// gives 160, so they start at 320.
			int groupWidth = moveItems(centerItems, 0);
			moveItems(centerItems, (canvasWidth - groupWidth)/2);
			groupWidth = moveItems(rightItems, 0);
			moveItems(rightItems, canvasWidth - groupWidth);
			
			// The question sound replays whenever the layout is redone, including after a control
			// item is added.
			sayQuestion();
			
			controlLayoutPending = false;
		}
		for (ControlItem item : getCurrentControlItem()) item.item.onSurfaceDraw(canvas);
		
	}
	
	/**
	 * Plays a random "question" sound followed by the given items. Nothing plays when there are
	 * neither.
	 */
	protected void sayQuestion(UniItem... items){
		UniItem sound = getRandomSoundItemForName(CommonTags.QUESTION_SOUND_NAME);
		List<UniItem> list = new ArrayList<UniItem>();
		if(sound != null) list.add(sound);
		
		if(items != null) 
			for (UniItem uniItem : items) 
				list.add(uniItem);
		
		if(list.size() > 0)
			SoundHelper.playItems(list.toArray(new UniItem[]{}));
	}
	
	/**
	 * Places items side by side from xOffset at the top edge and returns their total width.
	 */
	private int moveItems(List<UniItem> items, int xOffset){
		int currentX = 0;
		for (UniItem item : items) {
			item.moveTo(xOffset + currentX, 0);
			currentX += item.getRect().width();
		}
		return currentX;
	}
	


	/*********************************
	 * CONTROL ELEMENTS PLACE 
	 *********************************/

	@Override
	public final void addOnTouchControlItem(UniItem item, OnManipulationActionListener listener, int align, String message) {
		controlLayoutPending = true;
		controlItems.add(new ControlItem(item, listener, message, align));
	}
	
	/*********************************
	 * SOUNDS
	 *********************************/

	public final UniItem getRandomSoundItemForName(String name) {
		List<UniItem> sounds = UniItemHelper.getUniItemsForName(soundItems, name);
		// Returns null when there are no matches. Math.random() is below 1, so the index stays
		// within 0..size-1.
		return (sounds.size() == 0) ? null : sounds.get((int)(Math.random() * sounds.size())); 
	}
	
	public final void playSoundItemsForNames(String... names) {
		// A name with no sound leaves a null slot, keeping positions aligned with the names.
		UniItem[] items = new UniItem[names.length];
		int i = 0;
		for (String fileName : names) {
			List<UniItem> sounds = getSoundItemsForName(fileName);
			items[i++] = sounds.size() > 0 ? sounds.get(0) : null;
		}
		
		SoundHelper.playItems(items);
	}
	
	public final List<UniItem> getSoundItemsForName(String name){
		return UniItemHelper.getUniItemsForName(soundItems, name);
	}
	
	/*********************************
	 * OBJECT DEFINITION 
	 *********************************/
	
	private class ControlItem {
		public UniItem 									 item = null;
		public String message = null;
		private OnManipulationActionListener  listener;
		public int align = 0;
		
		public ControlItem(UniItem item, OnManipulationActionListener listener, String message, int align) {
			this.item = item;
			this.listener = listener;
			this.message = message;
			this.align = align;
		}
	}
	
	/**
	 * Returns items that was registered on {@link #prepare} method.
	 * Returns NOT null list - return empty immutable list at least
	 * @return list of items
	 */
	public final List<UniItem> getPreparedItems(){
		return items != null ? items : Collections.<UniItem>emptyList();
	}
	
	/*********************************
	 * TOOLS 
	 *********************************/

	protected final int getSoundResIDForPropertyName(String propName){
		// Returns -1 when the property or activity is missing, otherwise the activity's raw ID for
		// the named sound.
		int soundID = -1;
		
		String soundName = getProperties().get(propName);
		
		if(soundName != null){
			CommonSurfaceActivity currentActivity = getActivity();
			if(currentActivity != null) soundID = currentActivity.getRawIDForName(soundName); 
		}
		
		return soundID;
	}
}

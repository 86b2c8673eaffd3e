package com.elnonia.alphabet.tmp;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.DrawHelper;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * The class helps to manage with sticked objects. 
 * When a moved item is dropped near an item with flag {@link Flags#STICKED},
 *  it is moved onto that item and the {@link Commands#STICKED} command is sent.
 *  Flag {@link Flags#STICK_SHIFT} help to adjust item position, when it sticks to some item 
 *  Use flag {@link Flags#MOVE_BACK} when you want to sort sticked items
 *  Some other flags can be found in the class
 *
 */
public class StickMoveManipulator extends NewMoveManipulator {
	
	/**
	 * Flags, that are used for some purposes
	 */
	public interface Flags {
		/**
		 * Marks an item onto which other items can be sticked
		 */
		String STICKED = Commands.STICKED;	
		
		/**
		 * Flag format: through ':'. Default: 0:0
		 */
		String STICK_SHIFT= "stick_shift";											
		/**
		 * Defines the sound played when an item is sticked.
		 */
		String SOUND_IF_STICKED = "sound_if_sticked";
		/** Items with this flag get a border while the moved item is near them */
		String BORDERED = "bordered";
		/** The sticked item and the item it is sticked to are moved to the start of the list, under the other items */
		String MOVE_BACK = "move_back";
		
		/** Check every item, that is in this item to take part in matching */
		String NEED_EXPAND = "need_expand";	
		
	}
	
	/** Implemented command, that is send to listener */
	public interface Commands {
		/**
		 * Flags.STICKED is this same string, so one word is both the marker flag and the sent
		 * command.
		 */
		String STICKED = "sticked";	
	}
	

	/**
	 * Static, so every instance shares it. SENSETIVITY comes from whichever instance ran prepare
	 * last. While it is 0, the strict comparisons in isNear never match.
	 */
	private static Paint BORDER_PAINT = new Paint();
	private static int SENSETIVITY;
	
	// Position of the item when it was taken
	private Rect takeRect = new Rect();
	
	static {
		BORDER_PAINT.setColor(Color.WHITE);
		BORDER_PAINT.setStrokeWidth(2);
	}

	@Override
	protected String onTakeItem(UniItem touchItem) {
		if (touchItem != null){
			// Copies the values, so later moves of the item leave the take position unchanged.
			takeRect.set(touchItem.getRect());
		}

		return super.onTakeItem(touchItem);
	}
	
	@Override
	protected String onDropItem(UniItem touchItem){
		
		// Matches by the item's shifted rect and takes the first STICKED item in list order.
		UniItem item = getNearItem(touchItem, Flags.STICKED);
		if (item != null){
			stickItem(touchItem, item);
			return Commands.STICKED;
		}
		return null;
	}

	private void stickItem(UniItem touchItem, UniItem item) {
		Rect dropRect = touchItem.getRect();
		// срабатывает, когда центр перемещаемого объекта находится
		// возле другого объекта
		// поэтому смещаем объект, чтобы он остался
		// там же, но примагнитился
		
		// here we get the amount of given shifts in the xml marks
		Rect shiftedRect = getShiftedRect(touchItem);
		int dx = shiftedRect.left - dropRect.left;
		int dy = shiftedRect.top - dropRect.top;
		
		// магнитим
		Rect r = item.getRect();
		// Puts the centre of the shifted rect on the target's centre. Target centre (300,200),
		// item 60x40 and shift 10:5 give moveTo(260,175); the shifted centre is 260+10+30 = 300.
		touchItem.moveTo(r.centerX() - dx - dropRect.width() / 2, r.centerY() - dy - dropRect.height() / 2);
		
		// некоторые элементы имеют свойство уходить под лежащие выше.
		if (UniItemHelper.hasFlag(touchItem, Flags.MOVE_BACK)){
			// Both are removed first, then item and then touchItem are inserted at 0. This leaves
			// touchItem first and item second, drawn under everything else and found last by the
			// hit test.
			getLastTouchedItems().remove(touchItem);
			getLastTouchedItems().remove(item);
			getLastTouchedItems().add(0, item);
			getLastTouchedItems().add(0, touchItem);
		}
		
		// This is a property of the manipulator, not a flag of the item.
		String stickSound = getStringProperty(Flags.SOUND_IF_STICKED);
		if (!StringHelper.isEmpty(stickSound)){
			SoundHelper.playResource(getActivity().getRawIDForName(stickSound));
		}
	}
	

	
	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items, CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, items, activity);
		SENSETIVITY = Settings.getTouchSensitivity(activity);
		
	}
	
	private boolean isNear(Rect touchRect, UniItem checkingItem) {
		Rect r = checkingItem.getRect();
		// Both centres must be strictly less than SENSETIVITY apart on each axis, which gives a
		// square window rather than a distance.
		return Math.abs(r.centerX() - touchRect.centerX()) < SENSETIVITY
			&& Math.abs(r.centerY() - touchRect.centerY()) < SENSETIVITY;
	}
	
	public final UniItem getNearItem(UniItem touchItem){
		return getNearItem(touchItem, null); 
	}

	public final UniItem getNearItem(UniItem touchItem, String markerFlag){
		return getNearItem(touchItem, markerFlag, getShiftedRect(touchItem));
	}
	/**
	 * Достает исходя из метки
	 */
	public final UniItem getNearItem(UniItem touchItem, String markerFlag, Rect checkingRect){
		
		List<UniItem> nearItems = getNearItems(touchItem, markerFlag, checkingRect); 
		// The first match in list order, not the closest one.
		return nearItems.size() == 0 ? null : nearItems.get(0);
	}
	
	/**
	 * Returns the first item near the given rect
	 */
	public final UniItem getNearItemForRect(UniItem touchItem, Rect checkingRect){
		return getNearItem(touchItem, null, checkingRect);
	}


	/**
	 * Достает исходя из метки, по смещенному прямоугольнику
	 */
	public final List<UniItem> getNearItems(UniItem touchItem, String markerFlag){
		return getNearItems(touchItem, markerFlag, getShiftedRect(touchItem));
	}
	
	/**
	 * Returns the item rect shifted by its {@link Flags#STICK_SHIFT} flag
	 */
	private Rect getShiftedRect(UniItem item) {
		Rect shifted = new Rect();
		shifted.set(item.getRect());
		// STICK_SHIFT is "x:y" with two integers; "10:-5" shifts the rect 10 right and 5 up.
		// Without the flag the rect is returned unshifted.
		String shiftValue = StringHelper.findProperty(item.getFlags(), Flags.STICK_SHIFT);
		
		if (shiftValue != null){
			List<String> xy = StringHelper.parseString(shiftValue, ":");
			int x = Integer.parseInt(xy.get(0));
			int y = Integer.parseInt(xy.get(1));
			shifted.set(shifted.left + x, shifted.top + y, shifted.right + x, shifted.bottom + y);
		}
		return shifted;
	}
	
	/**
	 * Достает исходя из метки*
	 */
	public final List<UniItem> getNearItems(UniItem touchItem, String markerFlag, Rect touchRect) {
		List<UniItem> nearItems = new ArrayList<>();	
		// Null before the first touch and after onSurfaceDestroy, in which case nothing is near.
		if (getLastTouchedItems() != null){
			for (UniItem item : getExpandedItems()){
				// Compared by identity so the dragged item never matches itself.
				if (item != touchItem && (markerFlag == null || UniItemHelper.hasFlag(item, markerFlag)) && isNear(touchRect, item) && customMatching(touchItem, item)){
					nearItems.add(item); 
				}
			}
		}
		return nearItems;
	}

	
	private void expandItems(List<UniItem> items, List<UniItem> toAdd){
		for (UniItem item : items){
			// Composites flagged NEED_EXPAND are replaced by their sub-items, recursively. The
			// composite itself then never matches.
			if (item instanceof UniCompositeItem && UniItemHelper.hasFlag(item, Flags.NEED_EXPAND)){
				expandItems(((UniCompositeItem)item).getSubItems(), toAdd);
			} else {
				toAdd.add(item);
			}		
		}
	}
	/*
	 * 	this puts the border around the matched items
	 */
	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		super.onSurfaceDraw(canvas);
		UniItem touchItem = getTouchedItem();
		if (touchItem != null){
			// Borders follow the dragged item's current position on every frame of a drag.
			for (UniItem item : getNearItems(touchItem, Flags.BORDERED)){
				DrawHelper.drawRect(canvas, item.getRect(), -SENSETIVITY/2, BORDER_PAINT);
			}
		}
	}
	
	/**
	 * For additional matching
	 */
	protected boolean customMatching(UniItem touchItem, UniItem item){
		return true;
	}
	

	
	@Override
	public UniItemManipulation getNewObject(String property,
			CommonSurfaceActivity activity) {
		return new StickMoveManipulator();
	}
	
	/**
	 * 
	 * @return Gets list of items, including subitems
	 */
	public final List<UniItem> getExpandedItems(){
		List<UniItem> expanded = new LinkedList<>();
		if (getLastTouchedItems() != null){
			expandItems(getLastTouchedItems(), expanded);
		} 
		return expanded;
	}


	public final Rect getLastTakePosition() {
		return takeRect;
	}
	

	
}

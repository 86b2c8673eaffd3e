/*
 * Base operator that holds a list of items and places them through a layout, plus static helpers
 * that filter items by name, group or flag. A caller sets the items, attaches the activity through
 * extendItems, then calls reArrangeItems; onSurfaceDestroy releases items and activity. Each item
 * keeps its flags as one ";"-joined string, and hasFlag, addFlag and removeFlag work on that
 * string by substring matching. getTransformedLength and addStrokeToUniItem read the activity, so
 * extendItems must run before them.
 */
package com.elnonia.common.activities.uni.operators;

import android.graphics.Bitmap;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.BitmapHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UniOperator {

	private List<UniItem> items = null;
	private String property;
	protected CommonSurfaceActivity activity;
	
	public final void setItems(List<UniItem> items) {
		this.items = items;
	}
	
	protected final List<UniItem> getItems() {
		return items;
	}
	
	/**
	 * Resets the layout, places every item under ALL_COLORS, then finalizes the layout against the
	 * canvas and returns the placed list. With no items set, or an empty list, the layout is left
	 * untouched and an immutable empty list is returned.
	 */
	public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
		List<UniItem> currentItems = getItems();
		if (currentItems != null && currentItems.size() != 0) {
			layout.reset();
			List<UniItem> arrangeItems = layout.putItemsOnPlaces(UniItemLayout.ALL_COLORS, currentItems);
			layout.finalize(canvas);
			return arrangeItems;
		}
		return Collections.emptyList();
	}

	/**
	 * Each item is notified before the list is cleared. setItems stores the caller's list as is,
	 * so clear() also empties that caller's list.
	 */
	public void onSurfaceDestroy() {
		if (items != null) {
			for(UniItem uniItem : items) {
				uniItem.onSurfaceDestroy();
			}
			items.clear();
			items = null;
		}
		this.activity = null;
	}

	public final void setProperty(String init) {
		this.property = init;
	}
	
	public final String getProperty() {
		return this.property;
	}

	protected final UniItem getItemForName(String name) {
		return getItemForName(name, false);
	}

	/**
	 * Without takeRandom exactly one match is required. With takeRandom any non-empty match set is
	 * accepted and one match is picked uniformly: 3 matches give index (int)(3*r) with r in [0,1),
	 * so 0 to 2.
	 */
	protected final UniItem getItemForName(String name, boolean takeRandom) {
		List<UniItem> items = getItemsForName(name);
		if (items.size() != 1 && !takeRandom) {
			throw new RuntimeException("Unable to find ONE item with name '" + name + "'. Possible no one ormore than one are defined");
		}
		if (items.size() == 0) {
			throw new RuntimeException("No one element was found");
		}
		return items.get((int) (items.size() * Math.random()));
	}

	protected final List<UniItem> getItemsForName(String name) {
		return getItemsForName(name, this.items, -1);
	}

	protected final List<UniItem> getItemsForName(String name, int maxNum) {
		return getItemsForName(name, this.items, maxNum);

	}
	
	/**
	 * Keeps list order and compares names with StringHelper.equalsStrings. A maxNum of zero or
	 * less means no limit; otherwise collection stops once maxNum items are found, so maxNum 2
	 * returns at most the first two matches.
	 */
	public static final List<UniItem> getItemsForName(String name, List<UniItem> items, int maxNum) {
		List<UniItem> nameItems = new LinkedList<UniItem>();		
		for(UniItem uniItem :  items) {
			if (!StringHelper.equalsStrings(name, uniItem.getName())) {
				continue;
			}
			nameItems.add(uniItem);
			if (maxNum > 0 && maxNum <= nameItems.size()) {
				break;
			}
		}
		return nameItems;
	}

	/**
	 * Duplicate names collapse, so the set size is the number of distinct names.
	 */
	protected static final Set<String> getAllNames(List<UniItem> items) {
		Set<String> names = new HashSet<String>();
		for (UniItem uniItem : items) {
			names.add(uniItem.getName());
		}
		return names;
	}

	public static final Set<String> getAllGroups(List<UniItem> items) {
		Set<String> groups = new HashSet<String>();
		for (UniItem uniItem : items) {
			groups.add(uniItem.getGroup());
		}
		return groups;
	}
	
	public static final List<UniItem> getItemsForGroup(String group, List<UniItem> items) {
		List<UniItem> groupItems = new ArrayList<UniItem>();
		if (items != null) {
			for (UniItem uniItem : items) {
				if (StringHelper.equalsStrings(uniItem.getGroup(), group)) {
					groupItems.add(uniItem);
				}
			}
		}
		return groupItems;
	}

	protected final List<UniItem> getItemsForGroup(String group) {
		return getItemsForGroup(group, items);
	}
	
	public static final List<UniItem> getNewList(UniItem... items) {
		List<UniItem> arrayList = new ArrayList<UniItem>();
		for(UniItem item : items) {
			arrayList.add(item);
		}
		return arrayList;
	}
	
	protected List<UniItem> getItemsForFlag(String flag) {
		// 100000 serves as an effectively unlimited cap.
		return getItemsForFlag(flag, 100000);
	}
	
	protected List<UniItem> getItemsForFlag(String flag, int maxNumItems) {
		List<UniItem> propItems = new ArrayList<UniItem>();
		int numItem = 0;
		if (items != null) {
			for(UniItem uniItem : items) {
				// A null flag matches only items whose flags are null. Otherwise the flag must
				// occur as a substring of the flag string, so "stroke" also matches
				// "stroke_added".
				if ((uniItem.getFlags() == null && flag == null) || (uniItem.getFlags() != null && flag != null && uniItem.getFlags().contains(flag))) {
					propItems.add(uniItem);
					numItem++;
					if (numItem >= maxNumItems) {
						break;
					}
				}
			}
		}
		return propItems;
	}
	
	/**
	 * Prototype factory: the base version ignores init and activity and returns a fresh operator
	 * with no items.
	 */
	public UniOperator newObject(String init, CommonSurfaceActivity activity) {
		return new UniOperator(); // this is simple operator without any real mix after arranging ...
	}
	
	public void extendItems(CommonSurfaceActivity activity) {
		this.activity = activity;
	}

	
	public static boolean hasFlag(UniItem item, String flag) {
		// True when the flag string contains flag, or when both are null via reference equality.
		return (item.getFlags() != null && flag != null && item.getFlags().contains(flag)) || item.getFlags() == flag;
	}
	
	public static final String CORRECT_ANSWER = "CORRECT_ANSWER"; 
	public static final String stroke_added_flag = "stroke_added"; 
	
	public static void removeFlag(UniItem item, String flag) {
		if (item.getFlags() != null) {
			// replaceAll treats flag as a regular expression and removes every occurrence while
			// leaving separators, e.g. "a;b" without "b" becomes "a;".
			item.setFlags(item.getFlags().replaceAll(flag, ""));
		}
	}

	public static void addFlag(UniItem item, String flag) {
		// A flag already present is not added again. Otherwise it is appended after ";", e.g.
		// flags "a" plus "b" become "a;b".
		if (!hasFlag(item, flag)) {
			if (item.getFlags() == null) {
				item.setFlags(flag);
			} else {
				item.setFlags(item.getFlags() + ";" + flag);
			}
		}
	}

	/**
	 * Shuffles in place, then drops elements from the front until size remain, which leaves a
	 * random subset. A list already at or below size is only shuffled.
	 */
	public static void randomReduceListTo(List<UniItem> colorItems, int size) {
		Collections.shuffle(colorItems);
		while(colorItems.size() > size) {
			colorItems.remove(0);
		}
	}

	/**
	 * Scales a design-space length by the activity's X transform ratio and truncates toward zero,
	 * e.g. 15 at ratio 1.5 gives 22.
	 */
	public int getTransformedLength(final int size) {
		return  (int) (size * Settings.getTransformRatioX(this.activity));
	}

	public void addStrokeToUniItem(UniItem correctItem) {
		// The stroke_added flag stops the same item from being bordered twice. The border is 15
		// design units scaled by the X ratio.
		if (!hasFlag(correctItem, UniOperator.stroke_added_flag)) {
			int strokeWidth = getTransformedLength(15);
			Bitmap realBitmap = correctItem.getBitmap();
			realBitmap = BitmapHelper.borderItem(realBitmap, strokeWidth);
			correctItem.setBitmap(realBitmap);
			UniOperator.addFlag(correctItem, UniOperator.stroke_added_flag);
		}
	}
}

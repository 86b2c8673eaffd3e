/*
 * Random index helpers and a touch hit test for UniItems; indexes come from a shuffled 0..n-1 list
 * that can be trimmed or filtered.
 */
package com.elnonia.common.helpers;

import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemHelper {
	public static final String NOT_TOUCH_FLAG = "not_touch";
	
	public static List<Integer> getRandomItemIndexes(int numberIndexes){
		List<Integer> itemIndexes = new ArrayList<Integer>();
		for(int i=0; i<numberIndexes; i++){
			itemIndexes.add(Integer.valueOf(i));
		}
		Collections.shuffle(itemIndexes);
		return itemIndexes;
	}

	/**
	 * Removes from the front until at most maxSize remain; returns the last removed, or -1. For
	 * example, [3, 1, 4, 2] with maxSize 2 returns 1.
	 */
	public static int reduceToSize(List<Integer> itemIndexes, int maxSize){
		int lastRemovedIndex = -1;
		while(itemIndexes.size()>maxSize){
			lastRemovedIndex = itemIndexes.remove(0);
		}
		return lastRemovedIndex;
	}

    public static int getRandom(int size, int... exceptIndexes){
    	List<Integer> indexes = ItemHelper.getRandomItemIndexes(size);
    	for(int exceptIndex: exceptIndexes){
    		// Integer.valueOf selects remove(Object), so values are removed, not positions.
    		indexes.remove(Integer.valueOf(exceptIndex));
    	}
    	if (indexes.size() == 0){
    		throw new RuntimeException("Unable to find Random Index");
    	}
		return indexes.get(0);
	}
	
	/**
	 * Returns -1 for a flagged item or a point outside the grown rect, otherwise squared distance
	 * to its centre. For example, rect 0..10 with sensitivity 5 becomes -5..15, and a touch at (8,
	 * 9) gives 9 + 16 = 25.
	 */
	public static float getTouchRange(CommonSurfaceActivity activity, UniItem item, int x, int y) {
		float touchRange = -1;
		if (!UniItemHelper.hasFlag(item, NOT_TOUCH_FLAG)) {
			Rect itemRect = new Rect();
			itemRect.set(item.getRect());
			int touchSensitivity = Settings.getTouchSensitivity(activity);
			itemRect.left -= touchSensitivity;
			itemRect.top -= touchSensitivity;
			itemRect.right += touchSensitivity;
			itemRect.bottom += touchSensitivity;
			
			if (itemRect.contains(x, y)) {
				touchRange = (itemRect.centerX() - x) * (itemRect.centerX() - x)
						+ (itemRect.centerY() - y) * (itemRect.centerY() - y);
			}
		}
		return touchRange;
	}
}

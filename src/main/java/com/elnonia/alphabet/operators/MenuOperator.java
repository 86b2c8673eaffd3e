/*
 * Groups every item that has a "color" flag property by its hexadecimal value and places each
 * group on the layout places of that color. Colors are handled in ascending order, so the result
 * order does not depend on HashMap iteration.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuOperator extends UniOperatorWithCache {

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        clearUsedItems();
        Map<Integer, List<UniItem>> availableItems = new HashMap<Integer, List<UniItem>>();
        for (UniItem item : getItems()) {
            // flags contain color like in layout
            String colorAsString = StringHelper.findProperty(item.getFlags(), "color");
            if (colorAsString != null) {
                Integer color = Integer.parseInt(colorAsString, 16);
                List<UniItem> items = availableItems.get(color);
                if (items == null) {
                    items = new ArrayList<UniItem>();
                    availableItems.put(color, items);
                }
                items.add(item);
            }
        }

        List<Integer> colors = new ArrayList<Integer>();
        colors.addAll(availableItems.keySet());
        // Sorting gives a fixed order, since the map's key order is undefined.
        Collections.sort(colors);
        List<UniItem> result = new ArrayList<UniItem>();
        for (Integer color : colors) {
            // Each group goes only to the layout places keyed by its own color.
            result.addAll(layout.putItemsOnPlaces(color, availableItems.get(color)));
        }
        layout.finalize(canvas);
        return result;
    }
}

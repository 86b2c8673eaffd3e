/*
 * Places each item named "item" onto the sub-item of the composite named "pattern" that shares its
 * group. Arrangement happens in one applyDynamic pass, after which hasFinishedArrangement reports
 * true until reset.
 */
package com.elnonia.alphabet.custom_layouts;

import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.arrangers.UniXMLLayout;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;

import java.util.List;

/**
 * Puzzle layout:
 * - pattern should be part of itemlayout (it holds the item positions)
 *
 */
public class PuzzleLayout extends UniXMLLayout {

    // CONSTS
    public static final int PATTERN_COLOR = 0xFF0000;
    public static final int ITEMS_COLOR = 0x00FF00;

    // STATE
    private boolean hasBeenArranged = false;

    @Override
    public List<UniItem> putItemsOnPlaces(int initialColor, List<UniItem> list) {

        // PATTERN COLOR
        if (PATTERN_COLOR == initialColor) {
            return super.putItemsOnPlaces(initialColor, list);
        }

        // ITEM COLORS
        return super.putItemsOnPlaces(initialColor, list);
    }

    @Override
    public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity) {
        return new PuzzleLayout();
    }

    @Override
    public void reset() {
        super.reset();

        hasBeenArranged = false;
    }

    @Override
    public boolean hasFinishedArrangement(List<UniItem> list) {
        return hasBeenArranged;
    }

    @Override
    public void applyDynamic(List<UniItem> list) {

        // The cast throws ClassCastException if the "pattern" item is not a UniCompositeItem; with
        // no pattern the call returns early and the arrangement stays unfinished.
        UniCompositeItem compositeItem = (UniCompositeItem) UniItemHelper.getUniItemForName(list, "pattern");

        if (compositeItem == null) {
            return;
        }

        final List<UniItem> uniItems = UniItemHelper.getUniItemsForName(list, "item");

        for (UniItem uniItem : uniItems) {
            // Items whose group has no matching sub-item stay where they are.
            final UniItem item = UniItemHelper.getUniItemForGroup(compositeItem.getSubItems(), uniItem.getGroup());
            if (item != null) {
                final Rect r = item.getRect();
                // Only the top-left corner is copied, so the item keeps its own size.
                uniItem.moveTo(r.left, r.top);
            }
        }

        // Set even if no item found a match, so a pattern with no shared groups still counts as
        // arranged.
        hasBeenArranged = true;
    }
}

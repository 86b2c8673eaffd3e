/*
 * Deals shuffled "element" items onto the layout places of ITEM_COLOR, each drawn over a random
 * "cart" card when that group is not empty. Exactly one of the dealt items gets the "correct"
 * flag. The list is shuffled again before placing, so neither the chosen element nor its place is
 * fixed from one call to the next.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// some elements should be in correct place
public class ElementsToPositionOperator extends UniOperatorWithCache {
    /**
     * Layout color key for the places that take the dealt items.
     */
    public static final int ITEM_COLOR = 0x00FF0000;
    public static final String CART_GROUP = "cart";
    public static final String OTHER_GROUP = "other";

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        clearUsedItems();
        List<UniItem> items = getItemsForGroup("element");
        List<UniItem> cardItems = getItemsForGroup(CART_GROUP);
        List<UniItem> realItems = new LinkedList<UniItem>();
        Collections.shuffle(items);
        int numItemsOnLayout = layout.getTotalItems(ITEM_COLOR);

        // The count is bounded by both lists: 5 elements and 3 places give 3 items, and 2 elements
        // and 3 places give 2.
        for (int i = 0; i < items.size() && i < numItemsOnLayout; i++) {
            UniCompositeItem composite = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
            // With an empty cart group the composite holds the element alone.
            if (cardItems.size() > 0) {
                UniItem ethalonCard = UniItemHelper.getRandomElement(cardItems);
                composite.addUniItem(getCachedUniItem(ethalonCard));
            }
            UniItem item = getCachedUniItem(items.get(i));
            composite.addUniItem(item);
            // The composite takes the element's name and group, so code that matches by name or
            // group sees the element and not the card.
            composite.setName(item.getName());
            composite.setGroup(item.getGroup());
            realItems.add(new WrongCorrectAnimationProxy(composite));
        }

        UniItem correctItem = null;
        // Every item loses "correct" and only the first one gets it back; that item comes from the
        // shuffled element list, so which element is correct varies.
        for (UniItem item : realItems) {
            removeFlag(item, "correct");
            if (correctItem == null) {
                correctItem = item;
                addFlag(correctItem, "correct");
            }
        }

        // Without this shuffle the correct item would always be handed to the first place.
        Collections.shuffle(realItems);

        List<UniItem> result = new ArrayList<UniItem>();
        result.addAll(layout.putItemsOnPlaces(ITEM_COLOR, realItems));
        layout.finalize(canvas);
        return result;
    }
}

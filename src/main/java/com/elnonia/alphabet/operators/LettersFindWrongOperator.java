/*
 * Builds a "find the wrong one" screen. A random letter name is chosen, and every element with
 * that name is flagged "correct". The distractors are modified copies of those elements plus
 * "element_ext" items of the same name. Distractors are trimmed so that everything fits the
 * layout, then all items are wrapped in animation proxies and placed across all colors.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// some element is wrong
public class LettersFindWrongOperator extends UniOperatorWithCache {

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        clearUsedItems();
        List<UniItem> result = new ArrayList<UniItem>();
        List<UniItem> allExtElements = getItemsForGroup("element_ext");
        List<UniItem> allElements = getItemsForGroup("element");
        List<UniItem> allModificators = getItemsForGroup("modificator");
        List<String> allLetterNames = new LinkedList<String>();
        allLetterNames.addAll(getAllNames(allElements));
        if (allLetterNames.size() == 0) {
            return result;
        }
        // choose random letter that want to draw
        String randomName = allLetterNames.get((int)(allLetterNames.size() * Math.random()));
        List<UniItem> realItems = UniItemHelper.getUniItemsForName(allElements, randomName);
        // modified real items
        List<UniItem> modifiedItems = UniItemHelper.getModifiedItems(realItems, allModificators);
        // additional items
        modifiedItems.addAll(getAdditionalItemsForItems(allExtElements, realItems));
        Collections.shuffle(modifiedItems);
        int numItems = layout.getTotalItems(UniItemLayout.ALL_COLORS);
        // Removes shuffled distractors from the front until distractors plus real items fit: 10
        // places, 2 real and 12 distractors leave 8. If the real items alone exceed the places,
        // every distractor is removed.
        while (!modifiedItems.isEmpty() && modifiedItems.size() > numItems - realItems.size()) {
            modifiedItems.remove(0);
        }
        // Distractors are cleared of "correct" so that only the real items keep it.
        for (UniItem item : modifiedItems) {
            UniItemHelper.removeFlag(item, "correct");
        }
        for (UniItem item : realItems) {
            UniItemHelper.addFlag(item, "correct");
        }
        modifiedItems.addAll(realItems);
        Collections.shuffle(modifiedItems);
        List<UniItem> itemsForLayout = new LinkedList<UniItem>();
        for (UniItem item: modifiedItems) {
            itemsForLayout.add(new WrongCorrectAnimationProxy(item));
        }
        // The ratio flag is added to the underlying items after they have been wrapped.
        for (UniItem item: modifiedItems) {
            UniItemHelper.addFlag(item, "ratio[2]");
        }
        result.addAll(layout.putItemsOnPlaces(UniItemLayout.ALL_COLORS, itemsForLayout));
        layout.finalize(canvas);
        return result;
    }

    /**
     * Collects, for each reference item in turn, every item whose name matches it; two reference
     * items named "b" add the "b" matches twice.
     */
    private List<UniItem> getAdditionalItemsForItems(List<UniItem> items, List<UniItem> ethalonItems) {
        List<UniItem> result = new LinkedList<UniItem>();
        for(UniItem item: ethalonItems) {
            result.addAll(UniItemHelper.getUniItemsForName(items, item.getName()));
        }
        return result;
    }
}

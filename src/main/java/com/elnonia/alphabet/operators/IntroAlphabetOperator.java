/*
 * Shows one chosen letter large on the MAIN_LETTER_COLOR places and fills the ADD_ITEMS_COLOR
 * places with pictures whose word starts with that letter and with two-character syllables that
 * contain it. The letter is the element named by the activity's "last_message" data, or the first
 * element when that data is null. Pictures and syllables are mixed in random order before they are
 * placed.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.StringHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IntroAlphabetOperator extends ComplexItemsOperator {
    public static final int MAIN_LETTER_COLOR = 0x0000FF00;
    public static final int ADD_ITEMS_COLOR = 0xFF0000;

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        clearUsedItems();
        List<UniItem> result = new LinkedList<UniItem>();
        List<UniItem> items = getItemsForGroup("element");
        // With no elements the empty list is returned after layout.reset but before
        // layout.finalize.
        if (items.size() == 0) {
            return result;
        }
        String lastControllerMessage = activity.getCustomData("last_message");
        UniItem item = null;
        for (UniItem candidate : items) {
            // A null message takes the first candidate; otherwise the names must be equal, so
            // message "b" picks the element named "b".
            if (StringHelper.equalsStrings(lastControllerMessage, candidate.getName()) || lastControllerMessage == null) {
                item = candidate;
                break;
            }
        }
        if (item == null) {
            // A message that names no element ends the call with this exception.
            throw new RuntimeException("No one appropriate option was selected");
        }

        List<UniItem> mainLetter = new LinkedList<UniItem>();
        // Not a cached clone: the cache matches by drawable alone and would lend it to syllables.
        UniItem mainItem = item.createClon();
        // setFlags leaves the copy with only this ratio flag.
        mainItem.setFlags("ratio[3]");
        mainLetter.add(new WrongCorrectAnimationProxy(mainItem));

        List<UniItem> addItems = new LinkedList<UniItem>();

        List<UniItem> allPics = getItemsForGroup("pic");

        List<UniItem> slogItems = new LinkedList<UniItem>();
        for (UniItem slogSound: getItemsForGroup("sounds")) {
            // With letter "b", sound names "ba" and "ab" are kept, while "b", "bab" and null names
            // are skipped.
            if (slogSound.getName() != null && slogSound.getName().length() == 2
                    && slogSound.getName().contains(item.getName())) {
                // Each kept syllable becomes a word row built from its own characters, with no
                // leading items.
                slogItems.add(getUniCompositeItemForLetter(slogSound.getName(), true));
            }
        }
        Collections.shuffle(allPics);
        for (UniItem picItem: allPics) {
            String word = StringHelper.findProperty(picItem.getFlags(), ComplexItemsOperator.WORD);
            // The main item's name is used as a prefix of the picture's "word" property.
            // Pictures without that property are skipped.
            if (word != null && word.startsWith(mainItem.getName())) {
                addItems.add(new WrongCorrectAnimationProxy(picItem));
            }
        }
        addItems.addAll(slogItems);
        // Shuffling the joined list interleaves pictures and syllables, so the places do not get
        // all pictures first.
        Collections.shuffle(addItems);

        result.addAll(layout.putItemsOnPlaces(MAIN_LETTER_COLOR, mainLetter));
        result.addAll(layout.putItemsOnPlaces(ADD_ITEMS_COLOR, addItems));
        layout.finalize(canvas);
        return result;
    }


}

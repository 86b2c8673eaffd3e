/*
 * Builds the picture of a word as a row of letter images for operators that extend this class. One
 * method stacks optional leading items and the word's row into a single centered composite and
 * tags it with the word.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;

import java.util.List;

public abstract class ComplexItemsOperator extends UniOperatorWithCache {
    public static final String SLOGS_NAME = "slogs";
    /**
     * Property key read from a picture's flags to get the word it shows; IntroAlphabetOperator
     * matches its value against the chosen letter.
     */
    public static final String WORD = "word";

    /**
     * Leading items go in first as cached clones, then the word row; the row is wrapped in an
     * animation proxy and the outer composite gets a word[...] flag.
     */
    public UniCompositeItem getUniCompositeItemForLetter(String word, boolean isCentered, UniItem... leadingItems) {
        UniCompositeItem compositeItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
        List<UniItem> elements = getItemsForGroup("element");
        for (UniItem ethalonItem : leadingItems) {
            compositeItem.addUniItem(getCachedUniItem(ethalonItem));
        }

        UniCompositeItem wordCompositeItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.LEFT);
        for (int i = 0; i < word.length(); i++){
            // Each character is looked up as a one-character element name, so "ba" looks up "b"
            // then "a"; characters with no element are dropped, so the row can be shorter than the
            // word.
            UniItem ethalon = UniItemHelper.getUniItemForName(elements, "" + word.charAt(i));
            if (ethalon != null) {
                wordCompositeItem.addUniItem(getCachedUniItem(ethalon));
            }
        }
        wordCompositeItem.setName(word);
        compositeItem.addUniItem(new WrongCorrectAnimationProxy(wordCompositeItem));
        addFlag(compositeItem, "word[" + word + "]");
        return compositeItem;
    }
}

/*
 * Builds a jigsaw from one letter. The chosen element is drawn over a random card in a centered
 * composite, and the composite is cut into a grid of PuzzleUniItems sized by a "break" item. A
 * pattern composite holds one break target at each piece's offset, and each piece shares a group
 * number with its target. The pattern goes to PATTERN_COLOR places and the shuffled pieces to
 * ITEMS_COLOR places. The pieces created here are tracked and released on surface destroy and at
 * the start of each rearrangement.
 */
package com.elnonia.alphabet.operators;

import android.graphics.Rect;

import com.elnonia.alphabet.custom_items.PuzzleUniItem;
import com.elnonia.alphabet.custom_layouts.PuzzleLayout;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.CollectionHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LettersPuzzleOperator extends UniOperatorWithCache {
    public static final String PATTERN = "pattern";
    public static final String CARD = "card";
    public static final String BREAK_GROUP = "break";
    public static final String ITEM_GROUP = "item";
    /**
     * Index into the "break" group; it stays 0 here, so the first break item sets the piece size.
     */
    private int DIFFICULT_LEVEL = 0;
    /**
     * Pieces made by reArrangeItems, held so that releaseCreatedItems can destroy them later.
     */
    private Collection<UniItem> createUniItems = new LinkedList<UniItem>();

    @Override
    public void onSurfaceDestroy() {
        super.onSurfaceDestroy();
        releaseCreatedItems();
    }

    /**
     * Destroys every tracked piece, then empties the list so that a later call does not release
     * them again.
     */
    public void releaseCreatedItems() {
        for (UniItem item : createUniItems) {
            item.onSurfaceDestroy();
        }
        createUniItems.clear();
    }

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        // Pieces from the previous arrangement are released before new ones are built.
        releaseCreatedItems();
        List<UniItem> result = new ArrayList<UniItem>();
        List<UniItem> alphabetItems = getItemsForGroup("element");
        // choose alphabet element
        if (alphabetItems.size() == 0) {
            return result;
        }
        String lastControllerMessage = activity.getCustomData("last_message");
        UniItem alphabetItem;
        // An empty message takes the first element; otherwise the name must match, and no match
        // ends at the exception below.
        if (StringHelper.isEmpty(lastControllerMessage)) {
            alphabetItem = alphabetItems.get(0);
        } else {
            alphabetItem = UniItemHelper.getUniItemForName(alphabetItems, lastControllerMessage);
        }
        if (alphabetItem == null) {
            throw new RuntimeException("Appropriate item wasn't found");
        }

        UniItem letterItem = getCachedUniItem(alphabetItem);
        UniItemHelper.addFlag(letterItem, "ratio[3]");
        letterItem.getBitmap();

        // The card is taken from all items by its group and added as is, not as a cached clone.
        UniItem card = UniItemHelper.getRandomUniItemForGroup(getItems(), CARD);

        // add background image for item
        // create puzzle
        UniCompositeItem allPuzzleItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
        allPuzzleItem.addUniItem(card);
        allPuzzleItem.addUniItem(letterItem);
        // Fails with an index exception when the "break" group is empty.
        UniItem breakItem = getItemsForGroup(BREAK_GROUP).get(DIFFICULT_LEVEL);
        Rect itemRect = allPuzzleItem.getRect();
        Rect breakRect = breakItem.getRect();
        List<UniItem> realItems = new LinkedList<UniItem>();
        int numGroup = 0;
        UniCompositeItem pattern = new UniCompositeItem(activity, UniCompositeItem.TYPE.NONE);
        // The grid steps by the break size: a 300x200 composite with 100x100 breaks gives x
        // 0,100,200 and y 0,100, which is 6 pieces with groups 0 to 5. A width of 250 also gives x
        // 0,100,200, so the last column starts inside the image but reaches past its edge.
        for (int y = 0; y < itemRect.height(); y+=breakRect.height()) {
            for (int x = 0; x < itemRect.width(); x+=breakRect.width()) {
                PuzzleUniItem puzzleItem = new PuzzleUniItem(allPuzzleItem, breakItem, x, y);
                puzzleItem.setFlags("order[10]" +
                "not_moved");
                // The piece and its target share this group number, which pairs each piece with
                // its slot.
                puzzleItem.setGroup("" + numGroup);
                UniItem target = getCachedUniItem(breakItem);
                target.setName("break");
                // Each target sits at its piece's offset, so the pattern mirrors the grid.
                target.moveTo(x, y);
                target.setFlags("not_moved" + "stickedorder[0]");
                target.setGroup("" + numGroup);
                pattern.addUniItem(target);
                realItems.add(puzzleItem);
                createUniItems.add(puzzleItem);
                puzzleItem.setName("item");
                numGroup++;
            }
        }

        pattern.setFlags("need_expand" + "not_moved");
        // The pattern carries the letter's name as its group.
        pattern.setGroup(alphabetItem.getName());
        pattern.setName("pattern");
        // Shuffling before sorting by order property gives the pieces varying starting places.
        Collections.shuffle(realItems);
        sortItemsByOrderProperty(realItems);
        result.addAll(layout.putItemsOnPlaces(PuzzleLayout.PATTERN_COLOR, CollectionHelper.getListFor(pattern)));
        result.addAll(layout.putItemsOnPlaces(PuzzleLayout.ITEMS_COLOR, realItems));
        layout.finalize(canvas);
        return result;
    }
}

package com.elnonia.alphabet.manipulators;

import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

/**
 * Manipulator for finding letters by dropping them onto covering items
 *
 */
public class LettersFindTypeMoveManipulator extends StickSameGroupManipulation {
    // USED PROPERTIES
    public static final String WIN_SOUND = "win_sound";
    public static final String CORRECT_SOUND = "correct_sound";
    public static final String LETTERS = "letters";

    // USED FLAGS
    public static final String BUZY = "buzy";

    @Override
    protected String onDropItem(UniItem uniItem) {
        // check whether the item was dropped onto a free target accepting its letter
        super.onDropItem(uniItem);
        // super returns only "finish", so the target is the item near the dropped one; with none
        // near there was no drop onto a target, and the item is moved back.
        final UniItem nearItem = getNearItem(uniItem);
        if (nearItem != null) {
            // contains is a substring match, so a name counts if it appears anywhere in the
            // letters property.
            final String letters = StringHelper.findProperty(nearItem.getFlags(), LETTERS);

            final boolean targetBusy = UniItemHelper.hasFlag(nearItem, BUZY);
            // BUZY keeps a second letter from taking the same target.
            if (!targetBusy && letters != null && letters.contains(uniItem.getName())) {
                uniItem.setPaint(null);
                UniItemHelper.addFlag(nearItem, BUZY);
                // The "not_moved" flag marks a placed letter. The game is won once every expanded
                // item carries it.
                UniItemHelper.addFlag(uniItem, "not_moved");
                boolean finished = true;
                for (UniItem expandedItem : this.getExpandedItems()) {
                    if (!UniItemHelper.hasFlag(expandedItem, "not_moved")) {
                        finished = false;
                    }
                }
                SoundHelper.playResource(getSoundResIDForPropertyName(finished ? WIN_SOUND : CORRECT_SOUND));
                return null;
            }
        }

        // not correct > move back
        final Rect r = getLastTakePosition();
        uniItem.moveTo(r.left, r.top);
        return null;
    }

    @Override
    public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
        return new LettersFindTypeMoveManipulator();
    }
}

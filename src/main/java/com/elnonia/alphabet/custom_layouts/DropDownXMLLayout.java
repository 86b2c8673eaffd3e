/*
 * Lets items fall from above onto positions set by the XML layout. The first applyDynamic call
 * records each item's top-left and lifts every droppable item. Later calls move unfinished items
 * down by a growing step, clamp them at their targets and play an optional drop sound once none is
 * left above. reset clears the recorded positions so the next call starts a new drop.
 */
package com.elnonia.alphabet.custom_layouts;

import android.graphics.Point;
import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.arrangers.UniXMLLayout;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Arranges items using XML info, letting them drop from above into their positions
 *
 */
public class DropDownXMLLayout extends UniXMLLayout {

    // USED PROPERTIES
    public static final String DROP_SOUND = "drop_sound";

    // USED FLAGS
    public static final String DO_NOT_DROP = "do_not_drop";

    /**
     * Screen-scaled speeds computed once and shared by all instances; -1 means not yet computed.
     */
    public static int real_speed = -1;
    public static int real_inc_speed = -1;
    public static final int MAX_SPEED = 150;
    public static final int INC_SPEED = 20;
    /**
     * Shared by all items; it grows by real_inc_speed after each moved item, not once per call,
     * while it is still below real_speed.
     */
    private int speed;

    @Override
    public void reset() {
        super.reset();

        this.finalItemPositions = null;
        activated = false;
        hasFinished = false;
        speed = 0;
    }

    private boolean activated = false;
    List<Point> finalItemPositions = null;
    private boolean hasFinished = true;

    @Override
    public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity) {
        return new DropDownXMLLayout();
    }

    @Override
    public void onSurfaceDestroy() {
        super.onSurfaceDestroy();
    }

    @Override
    public boolean hasFinishedArrangement(List<UniItem> list) {
        return hasFinished;
    }

    @Override
    public void applyDynamic(List<UniItem> list) {

        if (!activated) {
            activateItems(list);
        }

        /**
         * calculate speed for the real screen size
         */
        if (real_speed < 0) {
            // E.g. a Y ratio of 2 gives 300 and 40, truncated to int.
            real_speed = (int) (MAX_SPEED * Settings.getTransformRatioY(getActivity()));
            real_inc_speed = (int) (INC_SPEED * Settings.getTransformRatioY(getActivity()));
        }

        hasFinished = true;

        for (int i = 0; i < list.size(); i++) {
            final UniItem uniItem = list.get(i);
            if (UniItemHelper.hasFlag(uniItem, DO_NOT_DROP)) {
                continue;
            }
            final Rect itemRect = uniItem.getRect();
            // Matched by index, so the list must keep the order and size it had at activation.
            final Point finalPosition = this.finalItemPositions.get(i);

            if (itemRect.top < finalPosition.y) {
                hasFinished = false;
                // Clamped so the item stops exactly on target: top -100, speed 150, target 40
                // gives 40.
                int newTop = Math.min(itemRect.top + speed, finalPosition.y);
                uniItem.moveTo(itemRect.left, newTop);

                if (speed < real_speed) {
                    speed += real_inc_speed;
                }
            } else {
                // Snapping also restores the x stored at activation.
                uniItem.moveTo(finalPosition.x, finalPosition.y);
            }
        }

        /* actually play sound if finished with droping */
        if (hasFinished) {
            // Plays on any call where no droppable item is above its target, if the property names
            // a sound and an activity exists.
            final Map<String, String> prop = StringHelper.getProperties(this.getProperty());
            final String dropSound = prop.get(DROP_SOUND);
            if (dropSound != null && getActivity() != null) {
                SoundHelper.playResource(getActivity().getRawIDForName(dropSound));
            }
        }
    }

    /**
     * Activates items, remembers their final positions and moves
     * droppable items above their places
     *
     * @param list
     */
    private void activateItems(List<UniItem> list) {
        this.finalItemPositions = new ArrayList<Point>(list.size());

        for (UniItem uniItem : list) {
            final Rect finalRect = uniItem.getRect();
            this.finalItemPositions.add(new Point(finalRect.left, finalRect.top));
            if (!UniItemHelper.hasFlag(uniItem, DO_NOT_DROP)) {
                // An item at top 40 starts at -40, so items placed higher have less distance to
                // fall.
                uniItem.moveTo(finalRect.left, -finalRect.top);
            }
        }

        activated = true;
    }
}

/*
 * Draws one letter by points: the item named by the activity's "last_message" data, or the first
 * "item" entry when that data is null, becomes a DrawByPointsUniItem. That item takes the marker
 * and point images, two shared paints and a sound ID, and is centered on the canvas before the
 * layout places it under color key 0. The sound ID is read once from this operator's properties,
 * the first time items are arranged.
 */
package com.elnonia.alphabet.operators;

import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.alphabet.custom_items.DrawByPointsUniItem;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.operators.UniOperator;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LettersDrawOperator extends UniOperator {
    public static final String ITEM_GROUP = "item";

    /**
     * Static paints are shared by every instance: gray for the line being drawn and red for the
     * cover, both 10 px wide.
     */
    public static final Paint DRAW_PAINT = new Paint();
    public static final Paint COVER_PAINT = new Paint();
    static {
        DRAW_PAINT.setColor(0xFFA0A0A0);
        DRAW_PAINT.setStrokeWidth(10.0f);
        COVER_PAINT.setColor(0xFFA00000);
        COVER_PAINT.setStrokeWidth(10.0f);
    }

    /**
     * -1 means not yet resolved; initSoundIDs sets it to 0 or above, so the lookup runs only once.
     */
    private int attachSoundID = -1;

    @Override
    public List<UniItem> reArrangeItems(UniCanvas canvas, UniItemLayout layout) {
        layout.reset();
        List<UniItem> result = new ArrayList<UniItem>();
        if (attachSoundID < 0) {
            initSoundIDs();
        }
        // These named items are fetched before the empty check and passed to the draw item as its
        // marker and point images.
        UniItem markerItem = getItemForName("marker");
        UniItem onItem = getItemForName("on_point");
        UniItem offItem = getItemForName("off_point");
        UniItem nextItem = getItemForName("next_point");
        List<UniItem> items = getItemsForGroup(ITEM_GROUP);
        if (items.size() == 0) {
            return result;
        }
        String lastControllerMessage = activity.getCustomData("last_message");
        UniItem item = null;
        for (UniItem candidate : items) {
            if (StringHelper.equalsStrings(lastControllerMessage, candidate.getName()) || lastControllerMessage == null) {
                item = candidate;
                break;
            }
        }
        // A non-null message that matches no item name ends the call with this exception.
        if (item == null) {
            throw new RuntimeException("No one appropriate option was selected");
        }
        DrawByPointsUniItem drawItem = new DrawByPointsUniItem(item.getName(),
                item.getFlags(), onItem, offItem, nextItem, markerItem, attachSoundID, activity);
        drawItem.setPaint(DRAW_PAINT);
        drawItem.setCoverPaint(COVER_PAINT);
        Rect rect = canvas.getClipBounds();
        // The item is centered on the canvas clip bounds before the layout gets it.
        drawItem.moveTo(rect.centerX(), rect.centerY());
        List<UniItem> realItems = new LinkedList<UniItem>();
        realItems.add(drawItem);
        result.addAll(layout.putItemsOnPlaces(0, realItems));
        layout.finalize(canvas);
        return result;
    }

    /**
     * Sets 0 first so that a missing "attach_sound" property still counts as resolved; when the
     * property is present, its value is turned into a raw resource ID by name.
     */
    private void initSoundIDs() {
        attachSoundID = 0;
        String attachSoundIDStr = StringHelper.getProperties(getProperty()).get("attach_sound");
        if (attachSoundIDStr != null) {
            attachSoundID = activity.getRawIDForName(attachSoundIDStr);
        }
    }
}

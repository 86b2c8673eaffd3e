/*
 * Moves an SVG item a fixed step on every draw, inside a box read from its flags. On the first
 * draw the start, end and shift points, the cycled flag and an initial frame count are parsed from
 * the flags and scaled through Settings. Each draw steps the position before the parent draws it.
 * Outside the box the item either jumps back to the start or stops moving.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Point;
import android.graphics.PointF;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniSVGItemImpl;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.helpers.StringHelper;

public class ScrollingItem extends UniSVGItemImpl {

    private static final String START_POINT_XY = "start";
    private static final String END_POINT_XY = "end";
    private static final String SHIFT_POINT_XY = "shift";
    private static final String INIT_FRAME = "init_frame";
    private static final String CYCLED_FLAG = "cycled";

    private class ScrollingParameters {
        private Point startPoint;
        private Point endPoint;
        private PointF shiftPoint;

        private boolean cycled;

        private float x;
        private float y;

        public ScrollingParameters(Point startPoint, Point endPoint, PointF shiftPoint, boolean cycled, int initFrame) {
            this.startPoint = Settings.getTransformedPoint(getActivity(), startPoint);
            this.endPoint = Settings.getTransformedPoint(getActivity(), endPoint);
            this.shiftPoint = Settings.getTransformedPoint(getActivity(), shiftPoint);
            this.cycled = cycled;
            // The initial frame only offsets the stored position and nothing is moved here, so the
            // first apply checks this spot and moves one step past it: start 0:0, shift 10:0 and
            // init_frame 2 give x 20, first drawn at 30.
            x = this.startPoint.x + initFrame * this.shiftPoint.x;
            y = this.startPoint.y + initFrame * this.shiftPoint.y;
        }

        public void apply() {
            boolean shifted = false;
            // The check is inclusive and tests each axis against start and end, so it needs start
            // no greater than end on both axes; an axis where start is greater never passes. With
            // start x 0, end x 100 and shift 10, x 100 still passes and moves to 110, which fails
            // the next check.
            if (x >= startPoint.x && x <= endPoint.x && y >= startPoint.y && y <= endPoint.y) {
                x += shiftPoint.x;
                y += shiftPoint.y;
                shifted = true;
            } else if (cycled) {
                x =  startPoint.x; y =  startPoint.y;
                shifted = true;
            }
            if (shifted) {
                // Floats let fractional steps add up; only the moved position is truncated to
                // whole pixels.
                moveTo((int)x, (int)y);
            }
        }
    }

    private ScrollingParameters scrollingParameters = null;

    public ScrollingItem(CommonSurfaceActivity activity) {
        super(activity);
    }

    public ScrollingItem(CommonSurfaceActivity activity, UniItem ethalon) {
        super(activity);
        UniItemHelper.commonClone(ethalon, this);
        setDrawable(ethalon.getDrawable());
    }

    @Override
    public void onSurfaceDraw(UniCanvas canvas) {
        scrollItem();
        super.onSurfaceDraw(canvas);
    }

    /**
     * Synchronized, so only one thread at a time builds the parameters or steps the shared
     * position.
     */
    private synchronized void scrollItem() {
        if (scrollingParameters == null) {
            scrollingParameters = getScrollingParameters();
        }
        scrollingParameters.apply();
    }

    private ScrollingParameters getScrollingParameters() {
        // start, end and shift pass through mandatoryValueChecking; cycled and init_frame may be
        // absent and then default to false and 0. Points are written as x:y.
        String startPointAsString = StringHelper.mandatoryValueChecking(StringHelper.findProperty(getFlags(), START_POINT_XY), START_POINT_XY);
        String endPointAsString = StringHelper.mandatoryValueChecking(StringHelper.findProperty(getFlags(), END_POINT_XY), END_POINT_XY);
        String shiftPointAsString = StringHelper.mandatoryValueChecking(StringHelper.findProperty(getFlags(), SHIFT_POINT_XY), SHIFT_POINT_XY);
        String cycledAsString = StringHelper.findProperty(getFlags(), CYCLED_FLAG);
        String initFrameAsString = StringHelper.findProperty(getFlags(), INIT_FRAME);

        Point startPoint = StringHelper.getPoint(startPointAsString, ":");
        Point endPoint = StringHelper.getPoint(endPointAsString, ":");
        PointF shiftPoint = StringHelper.getPointF(shiftPointAsString, ":");

        // parseBoolean gives true only for "true" in any letter case; a non-integer init_frame
        // makes parseInt throw NumberFormatException.
        boolean cycled  = cycledAsString == null ? false : Boolean.parseBoolean(cycledAsString);
        int initFrame = initFrameAsString != null ? Integer.parseInt(initFrameAsString) : 0;

        return new ScrollingParameters(startPoint, endPoint, shiftPoint, cycled, initFrame);
    }
}

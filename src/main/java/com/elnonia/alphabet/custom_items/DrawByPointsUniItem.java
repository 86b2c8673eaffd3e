/*
 * Shows a connect-the-dots figure that the user traces with a finger. The path property is split
 * into points, breaks and references to earlier points, scaled through Settings, and their bounds
 * are collected. Each draw paints segments between consecutive points, with reached ones in the
 * cover paint, then dot items, a line from the last reached point to the finger, a marker on the
 * next target and a marker item above the finger. Down and move touches advance currentPointIndex
 * when the finger falls on the next point, playing a sound per point and the win sound at the end.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.CommonUniItemImpl;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.manipulation.DefaultItemManipulation;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawByPointsUniItem extends CommonUniItemImpl implements UniItem {

    /**
     * Line width before scaling; the drawn width is this times the X transform ratio, computed
     * once per instance in the constructor.
     */
    private static float DRAW_LINE_STROKE = 40.0f;

    private float realDrawStroke = -1;

    private static final String WIN_SOUND = "win";
    /**
     * Static, so every constructor overwrites the value seen by all instances and by
     * PathPoint.contains.
     */
    private static int touchSensitivity;

    private int x = 0;
    private int y = 0;

    private String properties;
    private UniItem onItem;
    private UniItem offItem;
    private UniItem nextItem;

    /**
     * Finger position in screen coordinates while touching, null after onUpTouch. It starts as a
     * 0,0 point rather than null, so the marker item is drawn at 0,0 before the first touch.
     */
    private Point lastTouchedPoint = new Point();

    private int attachSoundID;

    /**
     * Bounds of the path in local coordinates, not shifted by the item's x and y.
     */
    private Rect rect;
    private List<PathPoint> path = new ArrayList<PathPoint>();

    private Paint paint = new Paint();

    private CommonSurfaceActivity activity;

    private UniItem markerItem = null;

    /**
     * Index of the next point to reach; entries below it are done, and it equals path.size() once
     * the figure is complete.
     */
    private int currentPointIndex = 0;

    /**
     * Must be set through setCoverPaint before any point is reached, since finished segments and
     * the rubber-band line draw with it.
     */
    private Paint coverPaint  = null;

    public DrawByPointsUniItem(
            String name,
            String properties,
            UniItem onItem, UniItem offItem,
            UniItem nextItem, UniItem markerItem,
            int attachSoundID,
            CommonSurfaceActivity activity) {
        this.properties = properties;
        this.onItem = onItem; this.offItem = offItem;
        this.nextItem = nextItem;
        this.activity = activity;
        this.markerItem = markerItem;
        this.attachSoundID = attachSoundID;
        this.name = name;

        rect = new Rect();
        String pathAsString = StringHelper.findProperty(properties, "path");
        List<String> points = StringHelper.parseString(pathAsString);
        for (String point: points) {
            // Passes the list being filled, so a ref point can resolve only entries added before
            // it; getPoint below throws for any later index.
            PathPoint pathPoint = new PathPoint(point, path, activity);
            path.add(pathPoint);
            if (!pathPoint.isBreak()) {
                Point p = pathPoint.getPoint();
                // Rect.union grows the rect to include the point, and the rect starts at 0,0,0,0,
                // so the origin is always inside: points 10,20 and 50,60 give 0,0 to 50,60.
                rect.union(p.x, p.y);
            }
        }
        if (realDrawStroke < 0) {
            realDrawStroke = Settings.getTransformRatioX(activity) * DRAW_LINE_STROKE;
        }
        touchSensitivity = Settings.getTouchSensitivity(activity);
    }

    @Override
    public void onSurfaceDestroy() {
        path.clear();
        this.activity = null;
    }

    @Override
    public void onSurfaceDraw(UniCanvas canvas) {
        if (canvas != null) {
            PathPoint lastPoint = null;
            // Draws a segment into each non-break point from the one before it; a break clears
            // lastPoint so no segment crosses it.
            for (int i = 0; i < path.size(); i ++) {
                PathPoint point = path.get(i);
                if (lastPoint != null) {
                    if (point.isBreak()) {
                        lastPoint = null;
                        continue;
                    } else {
                        Point p1 = lastPoint.getPoint();
                        Point p2 = point.getPoint();
                        // Segments ending at a reached index use the cover paint: with
                        // currentPointIndex 3, the segments into points 1 and 2 are covered and
                        // the rest use paint. setStrokeWidth changes the shared Paint objects
                        // themselves.
                        Paint paint = currentPointIndex  <= i ? this.paint : coverPaint;
                        paint.setStrokeWidth(realDrawStroke);
                        canvas.drawLine(p1.x + x, p1.y + y, p2.x + x, p2.y + y, paint);
                    }
                }
                lastPoint = point;
            }

            if (offItem != null) {
                Rect rect = offItem.getRect();
                // Centres the dot on the point: a 30 by 30 offItem, point 100,50 and item origin
                // 10,10 give moveTo(95, 45).
                int ox = x - rect.width() / 2;
                int oy = y - rect.height() / 2;
                for (int i = 0; i < path.size(); i ++) {
                    PathPoint point = path.get(i);
                    // Reached points use onItem, so onItem must be non-null whenever offItem is.
                    UniItem item = currentPointIndex  <= i ? offItem : onItem;
                    if (!point.isBreak()) {
                        Point p = point.getPoint();
                        item.moveTo(p.x + ox, p.y + oy);
                        item.onSurfaceDraw(canvas);
                    }
                }
            }
            // The rubber band runs from the last reached point to the finger, only while touching,
            // after at least one point, not right after a break, and before the end.
            if (lastTouchedPoint != null && currentPointIndex > 0 && !path.get(currentPointIndex - 1).isBreak() && currentPointIndex < path.size()) {
                Point p = path.get(currentPointIndex - 1).getPoint();
                canvas.drawLine(p.x + x, p.y + y, lastTouchedPoint.x, lastTouchedPoint.y, coverPaint);
            }
            if (currentPointIndex < path.size()) {
                PathPoint point = path.get(currentPointIndex);
                // nextItem must be non-null; it is drawn centred on the point still to be reached.
                Rect rect = nextItem.getRect();
                int ox = x - rect.width() / 2;
                int oy = y - rect.height() / 2;
                Point p = point.getPoint();
                nextItem.moveTo(p.x + ox, p.y + oy);
                nextItem.onSurfaceDraw(canvas);
            }
            if (lastTouchedPoint != null && markerItem != null ) {
                Rect r = markerItem.getRect();
                // Puts the marker's left edge at the finger and its bottom edge at the finger's
                // height, so it shows above the fingertip.
                markerItem.moveTo(lastTouchedPoint.x, lastTouchedPoint.y - r.height());
                markerItem.onSurfaceDraw(canvas);
            }
        }

    }

    @Override
    public int getDrawable() {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setDrawable(int drawable) {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setCoverPaint(Paint coverPaint) {
        this.coverPaint = coverPaint;
    }

    @Override
    public Bitmap getBitmap() {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Rect getRect() {
        // A copy, so callers cannot change the stored bounds.
        return new Rect(rect);
    }

    @Override
    public UniItem createClon() {
        // Re-parses the properties, so the clone starts with no progress, a fresh default paint
        // and no cover paint, and it resets the shared touch sensitivity.
        DrawByPointsUniItem clone = new DrawByPointsUniItem(name, properties, onItem, offItem, nextItem, markerItem, attachSoundID, activity);
        clone.moveTo(x, y);
        return clone;
    }

    static public class PathPoint {
        public boolean isBreak = false;
        public int ref = -1;

        private List<PathPoint> path;

        private Point point;

        public PathPoint(String pointSpec, List<PathPoint> path, CommonSurfaceActivity activity) {
            this.path = path;
            // A spec is one of three forms: "break" in any letter case, a ref(n) pointing at
            // another entry, or x:y coordinates.
            if ("break".equalsIgnoreCase(pointSpec)) {
                isBreak = true;
            } else {
                String index = StringHelper.findProperty(pointSpec, "ref(", ")");
                if (!StringHelper.isEmpty(index)) {
                    this.ref = Integer.parseInt(index);
                } else {
                    List<String> xy = StringHelper.parseString(pointSpec, ":");
                    if (xy.size() != 2) {
                        throw new RuntimeException("Unable to create PathPoint for properties [" + pointSpec + "]");
                    } else {
                        ref = -1;
                        // Both coordinates are scaled by the X transform ratio; a non-integer part
                        // makes parseInt throw NumberFormatException.
                        int x = (int)(Integer.parseInt(xy.get(0)) * Settings.getTransformRatioX(activity));
                        int y = (int)(Integer.parseInt(xy.get(1)) * Settings.getTransformRatioX(activity));
                        point = new Point(x, y);
                    }
                }
            }
        }

        public boolean isBreak() {
            return isBreak;
        }

        public Point getPoint() {
            // A ref is resolved on each call through the shared list, so it follows whatever sits
            // at that index now.
            if (ref >= 0) {
                if (ref < path.size()) {
                    return path.get(ref).getPoint();
                } else {
                    throw new RuntimeException("Index [" + ref + "] is not exist in path");
                }
            } else {
                return point;
            }
        }

        public boolean contains(int x, int y) {
            Point p = getPoint();
            // Inclusive square hit box: with sensitivity 20, a point at 100,100 accepts x and y
            // from 80 to 120.
            return x >= (p.x - touchSensitivity) && x <= (p.x + touchSensitivity) && y >= (p.y - touchSensitivity) && y <= (p.y + touchSensitivity);
        }
    }

    public void onUpTouch(int x, int y) {
        lastTouchedPoint = null;
    }

    public void onDownTouch(int x, int y, DefaultItemManipulation helper) {
        // Stored in screen coordinates; the same touch may reach the current point at once.
        lastTouchedPoint = new Point(x, y);
        onDownTouchCheck(x, y, helper);
    }

    private void onDownTouchCheck(int x, int y, DefaultItemManipulation helper) {
        if (currentPointIndex < path.size()) {
            PathPoint pathPoint = path.get(currentPointIndex );
            // Converts the touch to local coordinates, as path points carry no item offset; at
            // most one point is reached per call, each playing the attach sound.
            if (pathPoint.contains(x - this.x, y - this.y)) {
                SoundHelper.playResource(attachSoundID);
                currentPointIndex ++;
                // Skips breaks so the index rests on a drawable point or the end: in A, B, break,
                // C, reaching B moves the index from 1 to 3.
                while (currentPointIndex < path.size() && path.get(currentPointIndex).isBreak()) {
                    currentPointIndex++;
                }
                // Only the call that reaches the end plays the win sound, since later calls fail
                // the size check above; trailing breaks are skipped, so they still count as the
                // end.
                if (currentPointIndex == path.size()) {
                    helper.playSoundItemsForNames(WIN_SOUND, name);
                }
            }
        }

    }

    public void onMoveTouch(int x, int y, DefaultItemManipulation helper) {
        // The finger is updated only while touching, but progress is checked on every move event.
        if (lastTouchedPoint != null) {
            lastTouchedPoint.set(x, y);
        }
        onDownTouchCheck(x, y, helper);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        throw new RuntimeException("Unimplemented...");
    }
}

/*
 * Runs a letter puzzle that starts assembled with a hammer drawn at the canvas centre. The first
 * touch that the parent class leaves unhandled gives every item named "item" a velocity, and later
 * drawing frames move these pieces until they slow to a stop. Touch handling and drawing share the
 * state field, the list of pending velocities and the canvas bounds. Only drawing sets the bounds,
 * so touches are ignored until one frame has been drawn. After the scatter, pieces lose not_moved
 * and can be dragged; an ACTION_UP that finds every prepared item fixed plays the win sound and
 * resets the state.
 */
package com.elnonia.alphabet.manipulators;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.SoundHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LettersPuzzleMoveManipulator extends StickSameGroupManipulation {

	public static final String PUZZLE_QUESTION = "puzzle_question";
	public static final String BREAK_SOUND = "break_sound";
	public static final String WIN_SOUND = "win_sound";
	public static final String HAMMER_NAME = "hammer";

	/**
	 * Each frame multiplies both velocity components by this factor. With min_speed 10, a piece
	 * starting at 100 pixels per frame drops under 10 after 22 frames, because 0.9^22 is about
	 * 0.098.
	 */
	private static final float RESISTANSE = 0.9f;
	/**
	 * Reference speeds in pixels per frame; prepare scales both by the X transform ratio of the
	 * screen.
	 */
	private static final float ETHALON_START_SPEED = 80;
	private static final float ETHALON_MIN_SPEED = 10;

	private float start_speed = ETHALON_START_SPEED;
	private float min_speed = ETHALON_MIN_SPEED;

	/**
	 * NOT_BREAKED shows the hammer and waits for a touch, BREAKING moves pieces each frame, and
	 * BREAKED lets pieces be dragged until all of them are fixed.
	 */
	private enum State {
		NOT_BREAKED, BREAKING, BREAKED
	};

	private State currentState = State.NOT_BREAKED;

	//Object[] = {PointF, UniItem}
	private List<Object[]> itemsForMoving = new ArrayList<Object[]>();
	/**
	 * Set only in onSurfaceDraw; while it is null, onSurfaceTouch returns true and does nothing
	 * else.
	 */
	private Rect lastCanvasRect = null;
	private UniItem hammerItem = null;

	@Override
	public void prepare(
			UniCanvas canvas,
			UniItemLayout itemLayout,
			List<UniItem> items,
			CommonSurfaceActivity activity
	) {
		super.prepare(
				canvas,
				itemLayout,
				items,
				activity
		);

		// Resetting here makes a re-prepared board start intact, with the hammer shown.
		currentState = State.NOT_BREAKED;

		min_speed = ETHALON_MIN_SPEED * Settings.getTransformRatioX(activity);
		start_speed = ETHALON_START_SPEED * Settings.getTransformRatioX(activity);

		// The cast requires the activity to be a UniXMLItemSurfaceActivity; drawing checks
		// hammerItem for null before using it.
		hammerItem = UniItemHelper.getUniItemForName(
				((UniXMLItemSurfaceActivity) activity).getLoadedItems(),
				HAMMER_NAME
		);
	}

	@Override
	public synchronized boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {

		boolean result = true;
		List<UniItem> allItems = getPreparedItems();

		if (allItems == null || lastCanvasRect == null) {
			return result;
		}

		result = super.onSurfaceTouch(event, items);
		// Puzzle logic runs only when the parent did not perform its default action for this
		// event.
		if (!isDefaultActionPreformed()) {
			if (currentState == State.BREAKED) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					// Any prepared item without not_moved means the puzzle is not finished yet.
					boolean atLeastOneCanBeMoved = false;
					for (UniItem item: allItems) {
						if (!UniItemHelper.hasFlag(item, "not_moved")) {
							atLeastOneCanBeMoved = true;
							break;
						}
					}
					if (!atLeastOneCanBeMoved) {
						currentState = State.NOT_BREAKED;
						SoundHelper.playResource(getSoundResIDForPropertyName(WIN_SOUND));						
					}
				}
			} else {
				if (currentState == State.NOT_BREAKED) {

					// Drops velocities left over from an earlier scatter.
					itemsForMoving.clear();

					Rect rect;
					for (UniItem item: UniItemHelper.getUniItemsForName(allItems, "item")) {
						rect = item.getRect();
						// Speed lies between 2 * min_speed and start_speed + 2 * min_speed, which
						// is 20 to 100 before scaling.
						double pieceStartSpeed = start_speed * Math.random() + min_speed * 2;

						double x = rect.centerX() - lastCanvasRect.centerX();
						double y = rect.centerY() - lastCanvasRect.centerY();
						// A piece centred exactly on the canvas would give a distance of zero and
						// a division by zero; setting x to 1 sends it along the x axis instead.
						if ((x == 0) && (y == 0)) {
							x = 1;
						}
						double distance = Math.sqrt(x * x + y * y);
						double impulseX = 20 * (Math.random() - 0.5);
						double impulseY = 20 * (Math.random() - 0.5);
						// The offset is negated, so pieces fly toward and past the centre. For
						// example, an offset of (30, 40) has distance 50, and with speed 50 it
						// gives (-30, -40) plus jitter in [-10, 10) on each axis.
						x = -x * pieceStartSpeed / distance + impulseX;
						y = -y * pieceStartSpeed / distance + impulseY;

						PointF direction = new PointF((float) x, (float) y);
						itemsForMoving.add(new Object[] {direction, item});
					}

					currentState = State.BREAKING;

					// Requires an item named pattern among the prepared items; its group is passed
					// with the break and question sound property names.
					UniItem pattern = UniItemHelper.getUniItemForName(allItems, "pattern");
					playSoundItemsForNames(BREAK_SOUND, PUZZLE_QUESTION, pattern.getGroup());
				}

				// The touch counts as handled while the board is intact or its pieces are moving.
				result = true;
			}
		}

		return result;
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new LettersPuzzleMoveManipulator();
	}

	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		super.onSurfaceDraw(canvas);
		lastCanvasRect = canvas.getClipBounds();

		// The hammer is recentred on every frame, so it follows the current clip bounds.
		if ((currentState == State.NOT_BREAKED) && (hammerItem != null)) {

			Rect rect = hammerItem.getRect();
			hammerItem.moveTo(
					lastCanvasRect.centerX() - rect.width() / 2,
					lastCanvasRect.centerY() - rect.height() / 2
			);
			hammerItem.onSurfaceDraw(canvas);

		} else if (currentState == State.BREAKING) {

			List<Object[]> stoppedItems = new LinkedList<Object[]>();
			for (Object[] itemPair: itemsForMoving) {
				UniItem item = (UniItem) itemPair[1];
				PointF direction = (PointF) itemPair[0];
				Rect rect = item.getRect();

				// A component is only reversed, not clamped, when the next step would cross the
				// left or top edge at 0 or the right or bottom canvas edge.
				if ((rect.left + direction.x) < 0) direction.x = -direction.x;
				if ((rect.top + direction.y) < 0) direction.y = -direction.y;
				if ((rect.right + direction.x) > lastCanvasRect.right) direction.x = -direction.x;
				if ((rect.bottom + direction.y) > lastCanvasRect.bottom) direction.y = -direction.y;

				item.moveTo((int) (rect.left + direction.x), (int) (rect.top + direction.y));
				direction.x *= RESISTANSE;
				direction.y *= RESISTANSE;
				// A piece stops once both components are under min_speed. Stopped pieces are
				// collected here and removed after the loop, so the list is not changed while it
				// is iterated.
				if (Math.abs(direction.x) < min_speed && Math.abs(direction.y) < min_speed) 
					stoppedItems.add(itemPair);
			}
			itemsForMoving.removeAll(stoppedItems);

			// When the last piece stops, all items named item lose not_moved and become draggable.
			if (itemsForMoving.size() == 0) {
				currentState = State.BREAKED;
				for (UniItem item: UniItemHelper.getUniItemsForName(getPreparedItems(), "item")) {
					UniItemHelper.removeFlag(item, "not_moved");
				}
			}
		}
	}
}

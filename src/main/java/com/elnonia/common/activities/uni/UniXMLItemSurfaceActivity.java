/*
 * Runs a game screen described by an XML resource. onSurfaceCreate picks the screen XML and parses
 * it into a layout, an operator, a manipulation, static items, control items and custom data.
 * onSurfacePrepare then starts a background thread that arranges the items and draws them once on
 * a wrapping canvas, while onSurfaceDraw shows only the centred loading items. When that thread
 * finishes it clears preparingProcess, and drawing switches to the real items. Messages from the
 * manipulation choose the next XML, and onSurfaceApplyCommands later rebuilds the whole surface
 * with it. All of this shared state is guarded by one monitor.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.animators.Animator;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.FakeUniCanvas;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.OnManipulationMessanger;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.activities.uni.operators.UniOperator;
import com.elnonia.common.cache.WiseSVGCacheLoader;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.common.xmls.XMLLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class UniXMLItemSurfaceActivity extends CommonSurfaceActivity implements
		OnManipulationActionListener {

	/**
	 * Delay in milliseconds, counted from the last "finish" message, before a pending restart may
	 * run. For example, finish at 10000 allows the restart only once the clock passes 11500.
	 * finishStartWaitingTime starts at 0, so before any finish a restart is due at once.
	 */
	private static final long TIME_FOR_WAITING = 1500;

	
	/**
	 * If defined as XML value, a random XML is chosen from the menu options.
	 */
	public final static String GLOBAL_RANDOM_XML = "use_global_random_xml"; 

	/**
	 * Custom data key holding the last controller message.
	 */
	public static final String LAST_CONTROLLER_MESSAGE = "last_message"; 
	
	/**
	 * Prefix for command sound item names.
	 */
	public static final String COMMAND_SOUND_PREFIX = "command_sound_";

	/**
	 * Name of the items drawn at the centre of the screen while the background preparation runs.
	 */
	public static final String LOADING_ITEM = "loading_item";
	
	/**
	 * Property key in a control item's message. When it is present, the control is added only if
	 * its boolean value equals whether the current screen was picked at random from the menu.
	 */
	private static final String IS_GLOBAL_XML = "is_global_xml";

	private boolean introSoundPlayed = false;

	/**
	 * Animators registered through addAnimator; onSurfaceDestroy empties this list.
	 */
	private Collection<Animator> animators = new ArrayList<Animator>();
	
	public final void addAnimator(Animator animator){
		animators.add(animator);
	}
	
	/**
	 * Builds a new list instead of removing while iterating, which the ArrayList iterator would
	 * reject. Animators that have stopped are destroyed, and the running ones are kept in their
	 * order.
	 */
	public final void clearFinishedAnimators(){
		final Collection<Animator> runningAnimators = new ArrayList<Animator>();
		for( Animator anim: animators){
			if (anim.isAnimating()){
				runningAnimators.add(anim);
			}else{
				anim.destroy();
			}
		}
		
		animators.clear();
		animators.addAll(runningAnimators);
	}

	/**
	 * Empty until onSurfaceCreate stores the items parsed from the screen XML.
	 */
	public List<UniItem> getLoadedItems() {
		return loadedItems;
	}

	/**
	 * One shared Paint for all instances; the static block makes it black.
	 */
	public static final Paint txtPaint = new Paint();

	static {
		txtPaint.setColor(Color.BLACK);
	}

	
	/**
	 * Runnable for the background preparation: it does the real prepare and one real draw on the
	 * canvas it was given, then clears the activity's preparingProcess. Until then, the activity's
	 * onSurfaceDraw delegates here to draw only the loading items.
	 */
	class PreparingItemProcess implements Runnable {

		private boolean isLoaded = false;
		private List<UniItem> loadingItems = null;
		private UniCanvas canvas;

		public PreparingItemProcess(List<UniItem> items, UniCanvas canvas) {
			super();
			// Keeps only the items named LOADING_ITEM from the given list.
			loadingItems = UniItemHelper.getUniItemsForName(items,
					LOADING_ITEM);
			this.canvas = canvas;
		}

		@Override
		public void run() {
			// Both calls lock the monitor, so they wait until onSurfacePrepare has released it and
			// do not overlap a frame.
			onSurfacePrepareReal(canvas);
			onSurfaceDrawReal(canvas);

			isLoaded = true;
			// Once this is null, onSurfaceDraw stops showing loading items and draws the arranged
			// screen.
			clearPreparingProcess();
		}

		public boolean isLoaded() {
			return isLoaded;
		}
		
		public void onSurfaceDraw(UniCanvas canvas) {
			for (UniItem item : loadingItems) {
				// center the loading item in the clip bounds
				Rect clipBounds =  canvas.getClipBounds();
				Rect itemRect = item.getRect();
				int halfWidth = itemRect.width()/2;
				int halfHeight = itemRect.height()/2;
				
				// Example: clip bounds 0..800 by 0..480 and a 100 by 60 item give centre
				// (400,240), so the item moves to (350,210).
				item.moveTo(clipBounds.centerX()-halfWidth, clipBounds.centerY()-halfHeight);
				item.onSurfaceDraw(canvas);
			}
		}

	}

	/**
	 * Starts as an empty list rather than null, so onSurfacePrepare and getLoadedItems work before
	 * onSurfaceCreate has run.
	 */
	private List<UniItem> loadedItems = Collections.emptyList();
	private UniItemLayout itemLayout = null;
	private List<UniItem> items = null;
	private UniItemManipulation manipulation = null;
	private UniOperator operator = null;
	/**
	 * Lock shared by the surface callbacks, onMessage, the button command and the preparing
	 * thread.
	 */
	private Object monitor = new Object();
	private Map<String, String> customData = null;
	private List<UniItem> staticItems = null;
	private boolean lastIsGlobalXML = false;
	private String menuOptionsXML = "";
	/**
	 * Non-null from onSurfacePrepare until the background preparation finishes.
	 */
	private PreparingItemProcess preparingProcess = null;
	

	private void clearPreparingProcess() {
		synchronized (monitor) {
			preparingProcess = null;
		}
	}

	@Override
	protected boolean onSurfacePrepare(UniCanvas canvas) {
		synchronized (monitor) {
			// The intro sound plays once, before the preparation whose first draw says the
			// question, so the question follows it instead of being cut off by it. onSurfaceCreate
			// resets the flag.
			if (!introSoundPlayed) {
				final UniItem introItem = UniItemHelper.getRandomUniItemForName(getLoadedItems(),"intro_sound");
				if(introItem!=null){
					SoundHelper.playItems(introItem);
				}
				// Set even when no intro item exists, so later rounds do not look it up again.
				introSoundPlayed = true;
			}
			// The fake canvas wraps the real one and is what the background thread arranges
			// against. This method returns true at once, before arrangement has finished.
			preparingProcess = new PreparingItemProcess(loadedItems, new FakeUniCanvas(
					canvas));
			new Thread(preparingProcess).start();
			return true;
		}
	}

	@Override
	protected void onSurfaceDraw(UniCanvas canvas) {
		synchronized (monitor) {
			if (preparingProcess != null) {
				preparingProcess.onSurfaceDraw(canvas);
			} else {
				onSurfaceDrawReal(canvas);
			}
		}
	}

	/**
	 * Resets the layout, asks the operator to arrange the items for this canvas, then hands the
	 * result to the manipulation with this activity as listener. Returns false and does nothing if
	 * the layout or operator is null, for example after onSurfaceDestroy.
	 */
	private boolean onSurfacePrepareReal(UniCanvas canvas) {
		synchronized (monitor) {
			boolean result = false;
			if (itemLayout != null && operator != null) {
				itemLayout.reset();
				items = operator.reArrangeItems(canvas, itemLayout);
				if (manipulation != null) {
					manipulation.prepare(canvas, itemLayout, items, this);
				}
				result = true;
			}
			return result;
		}
	}

	/**
	 * Draws static items first, then the arranged items, then the manipulation's overlay. While
	 * the layout reports the arrangement unfinished, each call applies one more dynamic step, and
	 * the overlay waits until it is done.
	 */
	private void onSurfaceDrawReal(UniCanvas canvas) {
		synchronized (monitor) {
			if (staticItems != null) {
				for (UniItem item : staticItems) {
					item.onSurfaceDraw(canvas);
				}
			}
			if(itemLayout != null){
				if (!itemLayout.hasFinishedArrangement(items)) {
					itemLayout.applyDynamic(items);
				}
			}
			
			if (items != null) {
				for (UniItem item : items) {
					item.onSurfaceDraw(canvas);
				}
			}
			if(manipulation != null && itemLayout.hasFinishedArrangement(items)){
				manipulation.onSurfaceDraw(canvas);
			}
		}
	}

	@Override
	public boolean onSurfaceTouch(MotionEvent event) {
		synchronized (monitor) {
			 
			// A touch is consumed only if a manipulation exists, the arrangement has finished and
			// the manipulation handles it, checked in that order.
			return null != manipulation && itemLayout.hasFinishedArrangement(items) && manipulation.onSurfaceTouch(event, items);
		}
	}

	@Override
	protected void onSurfaceCreate() {
		synchronized (monitor) {
			SoundHelper.init(this);
			introSoundPlayed = false;
			String xml = this.getIntentExtra(getIntent(),
					UniXMLMenuActivity.XML);
			if (xml == null) {
				xml = getDefaultXML();
			}
			// Remembered for onMessage, which turns "finish" into "next", and for filtering
			// control items below.
			lastIsGlobalXML = GLOBAL_RANDOM_XML.equals(xml);

			String gameXMLName = xml;
			if (lastIsGlobalXML) {
				String menu_xml = getIntentExtra(getIntent(),
						UniXMLMenuActivity.MENU_XML);
				gameXMLName = getRealXMLName(xml, menu_xml);
			}
			if (gameXMLName == null) {
				throw new RuntimeException(
						"Intent extra parameter 'xml' is mandatory for UniXMLItemSurfaceActivity");
			}

			final UniXMLDefaultHandler defaultHandler = new UniXMLDefaultHandler(
					this);

			XMLLoader.parseXML(this.getRawIDForName(gameXMLName), this,
					defaultHandler);

			itemLayout = defaultHandler.getItemLayout();
			staticItems = defaultHandler.getStaticItems();
			menuOptionsXML = defaultHandler.getMenuOptionsXML();
			operator = defaultHandler.getOperator();
			if (operator == null) {
				throw new RuntimeException(
						"Operator is mandatory for this activity");
			}
			loadedItems = defaultHandler.getUniItems();
			operator
					.setItems(defaultHandler.getUniItems());
			operator.extendItems(this);
			manipulation = defaultHandler.getManipulation();
			// Only manipulations that implement OnManipulationMessanger send their messages to
			// onMessage.
			if (manipulation instanceof OnManipulationMessanger) {
				((OnManipulationMessanger) manipulation)
						.registrateListener(this);
			}
			for (UniXMLDefaultHandler.ControlItem controlItem : defaultHandler
					.getControlItems()) {
				// A control is skipped when any control item with the same non-empty id has type
				// "cancel", including itself; a control with an empty id is always kept.
				if (hasNoCancellItemForID(defaultHandler.getControlItems(),
						controlItem.id)) {
					UniItem controlUniItem = null;
					// A drawable written as "svg=" plus a name becomes an SVG item from that raw
					// resource; any other value is looked up as a drawable resource name.
					if (controlItem.drawable.contains("svg=")) {
						controlUniItem = new UniSVGItemImpl(this);
						controlUniItem.setDrawable(this.getRawIDForName(controlItem.drawable.replaceAll("svg=", "")));
					} else {
						controlUniItem = new UniItemImpl(this);
						controlUniItem.setDrawable(this.getDrawableIDForName(controlItem.drawable));
					}
					String isGlobalXML = StringHelper.getProperties(controlItem.message).get(IS_GLOBAL_XML);
					if(isGlobalXML!=null && Boolean.parseBoolean(isGlobalXML)!=lastIsGlobalXML){
						continue;
					}
					manipulation.addOnTouchControlItem(controlUniItem, this,
							controlItem.align, controlItem.message);
				}
			}
			customData = defaultHandler.getCustomData();
			// Released only after every result has been read from the handler.
			defaultHandler.onDestroy();

		}
	}

	/**
	 * The screen's own data first, then what was added at run time (such as the last message).
	 */
	@Override
	public String getCustomData(String token) {
		String value = customData == null ? null : customData.get(token);
		return value != null ? value : super.getCustomData(token);
	}

	/**
	 * Subclasses return a screen XML name to use when the intent has no "xml" extra; with null
	 * here, onSurfaceCreate throws unless the extra is set.
	 */
	protected String getDefaultXML(){
		return null;
	}
	
	/**
	 * Example: control items "a" of type "button" and "a" of type "cancel" make this return false
	 * for id "a", so neither is added.
	 */
	private boolean hasNoCancellItemForID(List<UniXMLDefaultHandler.ControlItem> controlItems,
			String id) {
		boolean result = false;
		if (StringHelper.isEmpty(id)) {
			result = true;
		} else {
			result = true;
			for (UniXMLDefaultHandler.ControlItem item : controlItems) {
				if (id.equals(item.id)
						&& "cancel".equals(item.type)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Any name other than GLOBAL_RANDOM_XML is returned unchanged, without reading the menu XML.
	 */
	private String getRealXMLName(String requestedXML, String menuXML) {
		String result = requestedXML;
		if (GLOBAL_RANDOM_XML.equals(requestedXML)) {
			final MenuOptionsXMLHandler menuHandler = new MenuOptionsXMLHandler(
					null);

			XMLLoader.parseXML(this.getRawIDForName(menuXML), this,
					menuHandler);
			result = menuHandler.getRandom();
		}
		return result;
	}

	/**
	 * Releases and nulls the layout, operator, manipulation and custom data, empties the animators
	 * and shuts down sound. The item lists are replaced on the next onSurfaceCreate.
	 */
	@Override
	protected void onSurfaceDestroy() {
		synchronized (monitor) {
			if (itemLayout != null) {
				itemLayout.onSurfaceDestroy();
				itemLayout = null;
			}
			if (operator != null) {
				operator.onSurfaceDestroy();
				operator = null;
			}

			if (manipulation != null) {
				manipulation.onSurfaceDestroy();
				manipulation = null;
			}
			if (customData != null) {
				customData.clear();
				customData = null;
			}
			animators.clear();

			SoundHelper.onDestroy();

		}
	}

	/**
	 * Only a Button view is wired, and only the "shuffle" command acts: it calls setNotPrepared.
	 * Other commands do nothing on click.
	 */
	public final void registerButtonCommand(int resID, final String command){
		final View button = findViewById(resID);
		if(button instanceof Button){
			((Button) button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("shuffle".equals(command)){
						setNotPrepared();
					}
				}
			});
		}
	}

	/**
	 * Screen XML to load on the next command pass; non-null means a restart is pending.
	 */
	private String xmlForRestarting = null;
	private String prevXML = null;
	private long finishStartWaitingTime = 0;

	@Override
	protected void onSurfaceApplyCommands() {
		synchronized (monitor) {
			if (xmlForRestarting != null
					&& finishStartWaitingTime + TIME_FOR_WAITING < System
							.currentTimeMillis()) {
				final String currentXML = this.getIntentExtra(getIntent(),
						UniXMLMenuActivity.XML);
				if (!xmlForRestarting.equals(currentXML)) {
					// The bitmap cache is released only when switching to a different XML;
					// reloading the same name keeps the cached bitmaps.
					WiseSVGCacheLoader.releaseBitmapCache();
				}
				this.addIntentExtra(getIntent(), UniXMLMenuActivity.XML,
						xmlForRestarting);
				this.addIntentExtra(getIntent(), UniXMLMenuActivity.PREV_XML,
						prevXML);
				// Cleared before the restart so the next command pass does not run it again.
				xmlForRestarting = null;
				// Full teardown and rebuild with the new intent extras, then setNotPrepared.
				onPause();
				onSurfaceDestroy();
				onSurfaceCreate();
				onResume();
				setNotPrepared();
			}
		}
	}

	@Override
	public void onMessage(String message) {
		synchronized (monitor) {
			String currentXML = getIntentExtra(getIntent(),
					UniXMLMenuActivity.XML);
			prevXML = currentXML;
			Map<String, String> props = StringHelper.getProperties(message);
			String command = props.get("command");
			if (command == null) {
				command = message;
			}

			if ("wrong".equals(command)) {
				return;
			}

			if ("finish".equals(command)) {
				finishStartWaitingTime = System.currentTimeMillis();
				if (!lastIsGlobalXML) {
					setNotPrepared();
				} else {
					command = "next";
				}
			}

			if ("next".equals(command)) {
				xmlForRestarting = GLOBAL_RANDOM_XML;
			} else if ("move_left".equals(command)
					&& !StringHelper.isEmpty(currentXML)) {
				xmlForRestarting = getLeftMenuXML(currentXML);

			} else if ("move_right".equals(command)
					&& !StringHelper.isEmpty(currentXML)) {
				xmlForRestarting = getRightMenuXML(currentXML);
			} else if ("shuffle".equals(command)) {
				setNotPrepared();
			} else if (!"correct".equals(command)) {
				// Any other command takes its target from the "xml" property; without one,
				// xmlForRestarting becomes null and the screen is only re-prepared.
				xmlForRestarting = props.get("xml");
				setNotPrepared();
			}
			// Stored through addCustomData, which getCustomData falls back to when the screen XML
			// has no value for the key.
			addCustomData(UniXMLItemSurfaceActivity.LAST_CONTROLLER_MESSAGE, message);
		}
	}
	
	/**
	 * Parses this screen's menu options XML with a handler given the current XML, so left and
	 * right options are found relative to it.
	 */
	private MenuOptionsXMLHandler getParsedXML(String xml){
		final MenuOptionsXMLHandler menuHandler = new MenuOptionsXMLHandler(
				xml);

		XMLLoader.parseXML(this.getRawIDForName(menuOptionsXML), this,
				menuHandler);
		return menuHandler;
	}
	
	/**
	 * Returns null when the screen declares no menu options XML, which leaves no restart pending.
	 */
	private String getLeftMenuXML(String xml) {
		if(StringHelper.isEmpty(menuOptionsXML)){
			return null;
		}
		final MenuOptionsXMLHandler menuHandler = getParsedXML(xml);
		return menuHandler.getLeftOption();
	}

	private String getRightMenuXML(String xml) {
		if(StringHelper.isEmpty(menuOptionsXML)){
			return null;
		}
		final MenuOptionsXMLHandler menuHandler = getParsedXML(xml);
		return menuHandler.getRightOption();
	}

	/**
	 * Pair of a screen XML name and the name of its group.
	 */
	public static class MenuOption {
		public String xml;
		public String group_name;

		public MenuOption(String xml, String group_name) {
			super();
			this.xml = xml;
			this.group_name = group_name;
		}
	}

}

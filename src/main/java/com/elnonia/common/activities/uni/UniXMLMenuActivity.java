/*
 * Shows a menu defined by an XML resource that the subclass supplies. onSurfaceCreate parses it
 * into a layout, option items and decorative items, and onSurfacePrepare arranges the options
 * through a new UniOperator. A press on an option either reopens this same activity on a sub-menu
 * or starts the activity class named by the option, with extras. A shared monitor guards this
 * state across the surface callbacks.
 */
package com.elnonia.common.activities.uni;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.operators.UniOperator;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.common.xmls.XMLLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class UniXMLMenuActivity extends CommonSurfaceActivity{

    public static final String XML = "xml";
	public static final String MENU_XML = "menu_xml";
	public static final String PREV_XML = "previous xml";
	
	public static String MENU_NAME_EXT = "menu_name";
	
	public static final String INTRO_SOUND_ITEM_NAME = "intro_sound";

	private List<UniItem> menuOptions = null;
	private List<UniItem> items = null;
	private UniItemLayout itemLayout = null;
	private UniOperator operator = null;

	private Object monitor = new Object();
	public static final String PAY_WARNING = "PAY_WARNING";

	/**
	 * String resource shown in a toast when an option's first parameter is PAY_WARNING.
	 */
	private int PAY_WARNING_RES_STRING = 0;
	public UniXMLMenuActivity(int pAY_WARNING_RES_STRING) {
		super();
		PAY_WARNING_RES_STRING = pAY_WARNING_RES_STRING;
	}

	@Override
	protected boolean onSurfacePrepare(UniCanvas canvas) {
		synchronized (monitor) {
			boolean result = false;
			if (itemLayout != null && operator != null) {
				// Only the menu options are arranged; the decorative items keep the positions they
				// were loaded with.
				menuOptions = operator.reArrangeItems(canvas, itemLayout);
				result = true;
			}
			return result;
		}
	}

	
	
	@Override
	protected void onSurfaceDraw(UniCanvas canvas) {
		synchronized (monitor) {
			if (menuOptions != null) {
				for (UniItem item : menuOptions) {
					item.onSurfaceDraw(canvas);
				}
			}
			if (items != null) {
				for (UniItem item : items) {
					item.onSurfaceDraw(canvas);
				}
			}
		}
	}

	@Override
	public boolean onSurfaceTouch(MotionEvent event) {

		// Only ACTION_DOWN is handled, and the method always returns false, so the event is never
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			synchronized (monitor) {
				if (menuOptions != null) {
					for (UniItem item : menuOptions) {
						if (item.getRect().contains(touchX, touchY)) {
							// onSurfaceCreate builds the option list only from UniMenuItemImpl
							// objects, so this cast holds for every option.
							final UniMenuItemImpl uniMenuItem = (UniMenuItemImpl)item;
							String option = uniMenuItem.getOptionActivity();
							
							//check if menu item contains activity name that should be raised.
							if(option == null || "".equals(option.trim())){
								// An option with no activity reopens this class with MENU_NAME_EXT
								// set to the option's name, so the new instance loads that
								// sub-menu.
								Intent intent = new Intent(this, this.getClass());
								addIntentExtra(intent, MENU_NAME_EXT, uniMenuItem.getOptionName());
								this.startActivity(intent);
								
							}else{
								// The first parameter is a class name and each later one a
								// "key=value" extra. Example: a list of "com.example.Game" and
								// "xml=level1" starts that class with extra xml set to level1.
								List<String> params = StringHelper.parseString(option);
                                if(params.size()==0){
                                    break;
                                }else if(PAY_WARNING.equals(params.get(0))){
                                	Toast.makeText(this, PAY_WARNING_RES_STRING, Toast.LENGTH_LONG).show();
                                	break;
                                }
								// here we should move to activity by name in item
								Intent intent;
								try {
									intent = new Intent(this, Class.forName(params.get(0)));
									for (int i = 1; i < params.size(); i++) {
										List<String> pair = StringHelper.parseString(params.get(i), "=");
										addIntentExtra(intent, pair.get(0), pair.get(1));
									}
									this.startActivity(intent);
								} catch (Throwable e) {
									// Any failure, such as an unknown class or a pair without a
									// value, is rethrown unchecked.
									throw new RuntimeException(e);
								}
							}
							// only the first touched option is handled
							break;
						}
					}
				}
			}

		}
		return false;
	}

	@Override
	protected void onSurfaceCreate() {
		synchronized (monitor) {
			final int menuResID = getMenuXMLResID();
			// The handler is given the MENU_NAME_EXT extra, so a sub-menu opened by a touch parses
			// its own part of the same resource.
			final UniMenuDefaultHandler defaultHandler = new UniMenuDefaultHandler(
					this, this.getIntentExtra(getIntent(),MENU_NAME_EXT), menuResID);

			XMLLoader.parseXML(menuResID, this,
					defaultHandler);

			itemLayout = defaultHandler.getItemLayout();
			List<UniItem> menuList = new ArrayList<UniItem>();
			
			for (UniMenuItemImpl menuOption : defaultHandler.getMenuOptions()) {
				menuList.add(menuOption);
			}
			operator = new UniOperator();
			operator.setItems(menuList);
			items = defaultHandler.getItems();
			defaultHandler.onDestroy();

		}
	}

	@Override
	protected void onSurfaceDestroy() {
		synchronized (monitor) {
			// The option list belongs to the operator's arrangement, so it is only cleared, while
			// the decorative items are destroyed one by one.
			if (menuOptions != null) {
				menuOptions.clear();
				menuOptions = null;
			}
			if (itemLayout != null) {
				itemLayout.onSurfaceDestroy();
				itemLayout = null;
			}
			if (operator != null) {
				operator.onSurfaceDestroy();
				operator = null;
			}
			if (items != null) {
				for (UniItem item : items) {
					item.onSurfaceDestroy();
				}
				items.clear();
				items = null;
			}
		}
	}

	/**
	 * Raw resource ID of the menu XML that onSurfaceCreate parses.
	 */
	protected abstract int getMenuXMLResID();

}

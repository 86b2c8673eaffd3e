/*
 * Builds a row of image buttons, one for each loaded item of a named group, and lets the user pick
 * one by tapping or by move_left/move_right messages. onSurfaceCreate fills the layout in
 * order-property order, selects the first button, and grays out and disables items flagged
 * disabled. Each button carries a command taken from its item's flags under
 * getItemFlagNameForToken. A tap sends that command through onMessage and highlights the buttons
 * that carry it. Move messages shift the highlight and are replaced by the new selection's command
 * before they reach the superclass.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperator;
import com.elnonia.common.helpers.StringHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class SeparateViewActivity extends UniXMLItemSurfaceActivity {
	public static final String ORDER = "order";


	/**
	 * Each output R, G and B equals the mean of the input R, G and B, and alpha is unchanged. For
	 * example, (100,50,30) becomes (60,60,60).
	 */
	private static final ColorMatrix grayScale = 
			 new ColorMatrix(new float[] 
					{
						 1/3f, 1/3f, 1/3f, 0, 0,
						 1/3f, 1/3f, 1/3f, 0, 0,
						 1/3f, 1/3f, 1/3f, 0, 0,
						 0, 0, 0, 1, 0
					 }
					);	
	

	/**
	 * The shared matrix is copied into a new ColorMatrix and applied as a filter to the drawable
	 * itself. The same drawable is returned, so the change is made in place.
	 */
	protected Drawable convertToGrayscale(Drawable drawable) {

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(grayScale);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	} 	
	
	public abstract int getOptionLayoutID();
	public abstract String getItemOptionGroupName();
	public abstract String getItemFlagNameForToken();
	
	@Override
	protected void onSurfaceCreate() {
		super.onSurfaceCreate();
		LinearLayout optionsLayout = (LinearLayout) findViewById(getOptionLayoutID());
		optionsLayout.removeAllViews();
		List<UniItem> itemOptions = UniOperator.getItemsForGroup(getItemOptionGroupName(), getLoadedItems());
		if(itemOptions.size() == 0) {
			throw new RuntimeException("No items with group '" + 
					getItemOptionGroupName() + "' was found. Configuration problem?");
		}
		final String flagNameForToken = getItemFlagNameForToken();
		boolean isSelected = true;
		// If either item lacks an order value, the pair compares as equal. A value that is not an
		// integer makes parseInt throw.
		Collections.sort(itemOptions, new Comparator<UniItem>() {

			@Override
			public int compare(UniItem lhs, UniItem rhs) {
				int result = 0;
				if(lhs == null || rhs == null) {
					return result;
				}
				String fl = StringHelper.findProperty(lhs.getFlags(), ORDER);
				String fr = StringHelper.findProperty(rhs.getFlags(), ORDER);
				if(fl == null || fr == null) {
					return result;
				}
				int l = Integer.parseInt(fl);
				int r = Integer.parseInt(fr);
				if(l != r) {
					result = (l < r) ? -1 : 1;
				}
				
				return result;
			}
		});
		// isSelected is true only for the first button in sorted order, even if that item is
		// disabled.
		for(UniItem item : itemOptions) {
			ImageButton optionView = new OptionView(this, item, flagNameForToken, isSelected);
			optionsLayout.addView(optionView);
			if(UniItemHelper.hasFlag(item, "disabled")) {
				optionView.setClickable(false);
				Drawable drawable = optionView.getDrawable();
				convertToGrayscale(drawable);
			}
			isSelected = false;
		}
	}
	
	
	/**
	 * Highlights every button whose command equals the given one and clears all others, so buttons
	 * that share a command are highlighted together.
	 */
	final void selectOptionForCommand(String command) {
		LinearLayout optionsLayout = (LinearLayout) findViewById(getOptionLayoutID());
		for(int i = 0; i < optionsLayout.getChildCount(); i++) {
			OptionView option = (OptionView) optionsLayout.getChildAt(i);
			option.setOptionSelected(StringHelper.equalsStrings(command, option.getCommand()));
		}
		
	}
	
	/**
	 * Moves the highlight from the first selected button by shift places, clamped to the ends of
	 * the row, and returns the new command. Example: with three buttons and the second selected,
	 * shift 1 selects the third; from the third, shift 1 stays there. If no button is selected,
	 * nothing changes and null is returned.
	 */
	private String shiftSelection(final int shift) {
		LinearLayout optionsLayout = (LinearLayout) findViewById(getOptionLayoutID());
		String command = null;
		View selectedView = null;
		for(int i = 0; i < optionsLayout.getChildCount(); i++) {
			if(((OptionView) optionsLayout.getChildAt(i)).isSelected()) {
				((OptionView) optionsLayout.getChildAt(i)).setOptionSelected(false);
				int newI = i+shift;
				newI = Math.max(0, newI);
				newI = Math.min(newI, optionsLayout.getChildCount()-1);
				selectedView = optionsLayout.getChildAt(newI);
				// Landing on a disabled button keeps the old selection instead of skipping past
				// it.
				if(!selectedView.isClickable()) {
					newI = i;
					selectedView = optionsLayout.getChildAt(newI);					
				}
				((OptionView) selectedView).setOptionSelected(true);
				command = ((OptionView) selectedView).getCommand();
				break;
			}
		}
		
		if(selectedView != null) {
			if(optionsLayout.getParent() instanceof HorizontalScrollView) {
				
				HorizontalScrollView sv = (HorizontalScrollView)optionsLayout.getParent();
				// Centers the selection. Example: left 300, width 100 and a 500-wide scroll view
				// give scrollTo(300 - (500-100)/2) = 100.
				sv.scrollTo(selectedView.getLeft()-(sv.getWidth()-selectedView.getWidth())/2, 0);
			}
		}
		return command;
	}
	
	@Override
	public void onMessage(String message) {
		Map<String, String> commands = StringHelper.getProperties(message);
		Integer shift = null;
		if(UniCommands.MOVE_RIGHT.equals(commands.get(UniCommands.COMMAND))) {
			shift = 1;
		} else if(UniCommands.MOVE_LEFT.equals(commands.get(UniCommands.COMMAND))) {
			shift = -1;
		}
		// Move commands stop here; the superclass receives the selected button's command, possibly
		// null, in place of the move message.
		super.onMessage((shift != null) ? shiftSelection(shift) : message);
	}
	

	/**
	 * Tracks selection in its own field, which the overridden isSelected returns, and shows that
	 * state as a solid background color.
	 */
	public static class OptionView extends ImageButton {
		String command;
		private boolean isSelected;

		public OptionView(final SeparateViewActivity activity, UniItem item, String flagNameForToken, boolean isSelected) {
			super(activity);
			this.setImageResource(item.getDrawable());
			this.command = StringHelper.findProperty(item.getFlags(), flagNameForToken);
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.onMessage(command);
					activity.selectOptionForCommand(command);
				}
			});
			this.isSelected = isSelected;
			setOptionSelected(isSelected);

		}
		public String getCommand() {
			return command;
		}
		
		@Override
		public boolean isSelected() {
			return isSelected;
		}
		public void setOptionSelected(boolean isSelected) {
			this.isSelected = isSelected;
			this.setBackgroundColor(isSelected ? 0xFF33B5E5 : Color.TRANSPARENT);
		}
	}

}

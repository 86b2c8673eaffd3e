/*
 * A menu entry built by UniMenuDefaultHandler. It is a centred UniMultiItem that also keeps the
 * option name and activity text, and it turns drawable text into drawable IDs.
 */
package com.elnonia.common.activities.uni;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.helpers.StringHelper;

import java.util.List;

public class UniMenuItemImpl extends UniMultiItem{
	private String optionActivity = null;	
	private String optionName = null;
	
	public UniMenuItemImpl(CommonSurfaceActivity activity) {
		super(activity, true);
	}

	public void setOptionActivity(String optionActivity) {
		this.optionActivity = optionActivity;		
	}
	
	public void setOptionName(String optionName) {
	  this.optionName = optionName;
	}
	
	public String getOptionActivity(){
		return optionActivity;
	}

	
	public String getOptionName() {
		return optionName;
	}

	public void setVersion(String version){
		
	}

    public void setDrawable(String drawables) {
		// Each name from StringHelper.parseString is resolved through the activity. The IDs, in
		// the same order, replace all current child items.
		List<String> ids_as_str = StringHelper.parseString(drawables);
		int[] ids = new int[ids_as_str.size()];
		for (int i = 0; i < ids_as_str.size(); i++) {
			ids[i] = getActivity().getDrawableIDForName(ids_as_str.get(i));
		}
		setDrawables(ids);
	}
}

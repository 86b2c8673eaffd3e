/*
 * Holds the name, group and flags strings that the item classes share, and gives them their
 * accessors, equality and hash. Two objects are equal when the other is a UniItem whose name,
 * flags and group all match through StringHelper.equalsStrings. The hash uses only the group, so
 * equal items always share a hash.
 */
package com.elnonia.common.activities.uni;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.helpers.StringHelper;

public  class CommonUniItemImpl {
	protected String flags = null;
	protected String group = null;
	protected String name = null;

	public final void setFlags(String flags) {
		this.flags = flags;
	}

	public final String getFlags() {
		return flags;
	}	
	public final void setGroup(String group) {
		this.group = group;
	}

	public final String getGroup() {
		return group;
	}	

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Subclasses that need an activity override this; calling the base version always throws.
	 */
	public void setActivity(CommonSurfaceActivity activity) {
		throw new RuntimeException("Unable to set Activity. Methos should be owerriden");		
	}
	
    @Override
    public boolean equals(Object o_item) {
    	if(o_item instanceof UniItem) {
    		UniItem item = (UniItem) o_item;
    		return ( 
    				StringHelper.equalsStrings(item.getName(), name) &&
    				StringHelper.equalsStrings(item.getFlags(), flags) &&
    				StringHelper.equalsStrings(item.getGroup(), group));
    	}
        return false;
    }    
    
    @Override
    public int hashCode() {
        return group == null ? 1 : group.hashCode();
    }	
	
	
}

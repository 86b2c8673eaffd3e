/*
 * Orders UniItems by the integer in an order[...] property of their flags, ascending by default or
 * descending when decOrder is set.
 */
package com.elnonia.common.activities.uni;

import com.elnonia.common.helpers.StringHelper;

import java.util.Comparator;

public class OrderComparator implements Comparator<UniItem> {

	/**
	 *  If true, items with a higher order come first;
	 *  otherwise items with a lower order come first.
	 */
	private boolean decOrder;
	

	public OrderComparator(boolean decOrder) {
		super();
		this.decOrder = decOrder;
	}

	@Override
	public int compare(UniItem lhs, UniItem rhs) {
		int l = getOrderForUniItem(lhs);
		int r = getOrderForUniItem(rhs);
		int order;
		// Example with decOrder true: l=5 and r=2 flip the result to -1, which puts lhs first.
		// With decOrder false the same pair gives 1.
		if(decOrder) {
			order = 1;
		} else {
			order = -1;
		}
		if(l == r) {
			order = 0;
		} else {
			if(l > r) {
				order = - order;
			}
		}	
		return order;
	}
	
	/**
	 * Null items, items without flags and items without the property all count as 0. A value that
	 * is not an integer makes parseInt throw NumberFormatException.
	 */
	private int getOrderForUniItem(UniItem item) {
		int order = 0;
		if(item == null) {
			return order;
		}
		if(item.getFlags() == null) {
			return order;
		}
		String ord = StringHelper.findProperty(item.getFlags(), "order[", "]");
		if(ord != null) {
			order = Integer.parseInt(ord);
		}
		return order;
	}

}

/*
 * Wraps one UniItem in a new single-element ArrayList.
 */
package com.elnonia.common.helpers;

import com.elnonia.common.activities.uni.UniItem;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {
	public static List<UniItem> getListFor(UniItem item){
		List<UniItem> result = new ArrayList();
		result.add(item);
		return result;
	}
}

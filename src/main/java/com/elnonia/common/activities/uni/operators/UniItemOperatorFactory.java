/*
 * Maps a type key ("simple" or "custom") to a prototype operator. getOperatorForType looks up that
 * prototype and calls its newObject with the init string and activity, so the prototypes
 * themselves serve only as factories.
 */
package com.elnonia.common.activities.uni.operators;

import com.elnonia.common.activities.CommonSurfaceActivity;

import java.util.HashMap;
import java.util.Map;

public class UniItemOperatorFactory {

	public static Map<String, UniOperator> operatorMapping = new HashMap<String, UniOperator>();
	
	static {
		operatorMapping.put("simple", new UniOperator());
		operatorMapping.put("custom", new CustomUniItemShuffling());
	}
	
	public static UniOperator getOperatorForType(String type, String init, CommonSurfaceActivity activity) {
		UniOperator operator = operatorMapping.get(type);
		if (operator == null) {
			// An unknown or null type key fails immediately rather than returning null.
			throw new RuntimeException("Unable to find operator for type '" + type + "'");
		}
		return operator.newObject(init, activity);
	}
}

/*
 * Creates an operator whose class is picked at run time. newObject reads a "class" property from
 * the init string, or uses the whole init string if that property is absent, then loads and
 * instantiates that class and gives it the init string as its property.
 */
package com.elnonia.common.activities.uni.operators;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.helpers.StringHelper;

public class CustomUniItemShuffling extends UniOperator {

	@Override
	public UniOperator newObject(String init, CommonSurfaceActivity activity) {
		String className = StringHelper.getProperties(init).get("class");
		if (className == null) {
			className = init; 
		}
		if (className == null) {
			throw new RuntimeException("Property class name is mandatory for CustomUniItemShuffling");
		}
		try {
			Class<?> operatorClass = Class.forName(className);
			// The named class needs a no-argument constructor and must extend UniOperator, since
			// the result is cast to it. Any failure, including a bad cast, is rethrown wrapped in
			// a RuntimeException.
			UniOperator operator = (UniOperator) operatorClass.newInstance();
			operator.setProperty(init);
			return operator;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}		
	}

}

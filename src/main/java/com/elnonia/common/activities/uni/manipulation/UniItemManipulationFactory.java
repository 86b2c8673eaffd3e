package com.elnonia.common.activities.uni.manipulation;

import com.elnonia.common.activities.CommonSurfaceActivity;

import java.util.HashMap;
import java.util.Map;

public class UniItemManipulationFactory {
	
	/**
	 * Mapped instances are shared by every caller, so they must stay free of per-activity state.
	 */
	public static Map<String, UniItemManipulation> manipulationMapping = new HashMap<String, UniItemManipulation>();
		
	static{
		//Registrate manipulation based on CustomManipulator using class name property
		manipulationMapping.put("custom",	 new CustomItemManipulation());
	}
	
	/**
	 * Get manipulation object basing on specified type, if type is not associated
	 * with any manipulation mapping exception will be thrown.
	 * Manipulation objects are flyweights for optimization, so don't set or
	 * create any context sensitive properties there.
	 * NULL and non-existing map entry, throws RuntimeException 
	 * @param type Manipulation type
	 * @return Manipulation object based on specified type, mapped at initialization
	 */
	public static UniItemManipulation getManipulationForType(String type, String property, CommonSurfaceActivity activity){
		// A null or unknown type throws. For "custom", the property is the class name to
		// instantiate.
		UniItemManipulation manipulation = manipulationMapping.get(type);
		if (manipulation == null) {
			throw new RuntimeException("Unable to find manipulation for type '" + type + "' ");
		}
		
		// The mapped instance itself is not returned; its getNewObject builds the one handed out.
		return manipulation.getNewObject(property, activity);
	}
}

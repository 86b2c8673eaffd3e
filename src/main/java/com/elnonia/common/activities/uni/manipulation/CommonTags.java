package com.elnonia.common.activities.uni.manipulation;

/**
 * String keys shared by manipulations for XML groups, sound file names and item flags.
 */
public interface CommonTags {

	//All XML features groups
	public final static String ALPHABET_ELEMENT_GROUP = "element";
	public final static String PIC_GROUP = "pic";
	public final static String SOUNDS_GROUP = "sounds";
	public final static String MODIFICATOR_GROUP = "modificator";

	//Sounds file types
	public final static String INTRO_SOUND_NAME = "intro";
	public final static String QUESTION_SOUND_NAME  = "question";
	
	//Common flags for data
	public final static String WORD_FLAG = "word";
	
}

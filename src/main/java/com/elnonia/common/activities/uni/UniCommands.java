/*
 * String constants used as message commands. MOVE_LEFT and MOVE_RIGHT are compared with the value
 * stored under the COMMAND key of a parsed message.
 */
package com.elnonia.common.activities.uni;

public interface UniCommands {
	
	public static final String NEXT = "next";
	public static final String FINISH = "finish";
	public static final String SHUFFLE = "shuffle";
	public static final String WRONG = "wrong";
	public static final String CORRECT = "correct";
	

	public static final String MOVE_LEFT = "move_left";
	public static final String MOVE_RIGHT = "move_right";
	

	public static final String COMMAND = "command";
	public static final String UNKNOWN = "unknown";
	
	

}

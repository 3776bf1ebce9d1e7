/*
 * Holds fixed system action codes and a static registry that maps keys to values.
 */
package com.velvalix.frame.bigdata.ums;

import java.util.HashMap;
import java.util.Map;

public class ActionType {

	public static final String DEFAULT = "sys_000000";
	public static final String START = "sys_100001";
	public static final String RESUME = "sys_100002";
	public static final String PAUSE = "sys_100003";
	public static final String LOCATION = "sys_100004";
	public static final String ERROR = "sys_400001";

	/**
	 * Made by the first registAction; while it is null, getAction throws NullPointerException.
	 */
	public static Map<String,String> actions;
	
	
	/**
	 * Registering the same key again replaces its value.
	 */
	public static void registAction(String key,String values){
		if(actions == null)
			actions = new HashMap<String,String>();
		actions.put(key, values);
	}
	
	/**
	 * Once the map exists, a key that was never registered gives null.
	 */
	public static String getAction(String key){
		return actions.get(key);
	}
}

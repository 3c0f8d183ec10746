/*
 * Mutable global settings that the facade overwrites and the reporters read.
 */
package com.zaltatro.fx.ums;

public class UmsConfig {
	
	public static boolean debug = false;
	
	public static String baseUrl = "http://ums.example";
	public static long reportInterval = 30000;
}

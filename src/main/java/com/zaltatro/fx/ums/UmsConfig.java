package com.zaltatro.fx.ums;

public class UmsConfig {
	
	public static boolean debug = false;
	
	public static String baseUrl = "http://203.0.113.10";
	/**
	 * Default 30000; setReportInterval replaces it only with values above zero.
	 */
	public static long reportInterval = 30000;
}

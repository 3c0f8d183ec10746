/*
 * Plain public holder that pairs a filter's name with its icon and model strings.
 */
package com.zaltatro.shortvideo.media.record.utils;

public class FilterItem {
	public String name;
	public String icon;
	public String model;
	
	public FilterItem(String p_Name, String p_Icon, String p_Model) {
		name = p_Name;
		icon = p_Icon;
		model = p_Model;
	}
}

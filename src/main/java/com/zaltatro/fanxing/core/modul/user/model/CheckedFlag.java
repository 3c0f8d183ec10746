/*
 * Mutable holder for one checked state.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class CheckedFlag {

	public boolean checked;
	public CheckedFlag(boolean isChecked) {
		this.checked = isChecked;
	}
	
}

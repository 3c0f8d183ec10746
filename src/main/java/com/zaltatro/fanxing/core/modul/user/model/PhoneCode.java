/*
 * Phone number with an optional source kind and a success flag; each constructor leaves the fields
 * it does not take at their defaults: source -1, succeed true and phoneNumber null.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class PhoneCode {
	
	public static final int KIND_FIRST = 1;
	public static final int KIND_SECOND = 2;
	
	public String phoneNumber;
	public int source = -1;
	public boolean succeed = true;
	
	public PhoneCode(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public PhoneCode(String phoneNumber, int source) {
		this.phoneNumber = phoneNumber;
		this.source = source;
	}
	
	public PhoneCode(String phoneNumber, boolean succeed) {
		this.phoneNumber = phoneNumber;
		this.succeed = succeed;
	}
	
	public PhoneCode(boolean succeed) {
		this.succeed = succeed;
	}
}

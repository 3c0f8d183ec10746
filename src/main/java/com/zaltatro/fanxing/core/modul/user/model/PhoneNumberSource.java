/*
 * Phone number paired with a source kind, which stays -1 when the one-argument constructor is
 * used; KIND_FIRST and KIND_SECOND are the named kinds.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class PhoneNumberSource {
	
	public static final int KIND_FIRST = 1;
	public static final int KIND_SECOND = 2;
	
	public String phoneNumber;
	public int source = -1;
	
	public PhoneNumberSource(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public PhoneNumberSource(String phoneNumber, int source) {
		this.phoneNumber = phoneNumber;
		this.source = source;
	}

}

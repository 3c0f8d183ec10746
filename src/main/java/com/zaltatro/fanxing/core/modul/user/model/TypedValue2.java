/*
 * Pairs a string value with an int type; KIND_NICKNAME and KIND_SIGNATURE name two types, but any
 * int is accepted.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class TypedValue2 {
	
	public static final int KIND_NICKNAME = 1;
	public static final int KIND_SIGNATURE = 2;
	
	public int type;
	public String value;
	
	public TypedValue2(int type, String value) {
		this.type = type;
		this.value = value;
	}	
}

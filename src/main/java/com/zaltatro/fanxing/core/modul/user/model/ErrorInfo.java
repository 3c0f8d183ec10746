/*
 * Immutable carrier for one error message.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * 错误信息
 */
public class ErrorInfo {
	
	public final String message;
	
	public ErrorInfo(String message) {
		this.message = message;
	}

}

/*
 * Declares the single login() entry point and an enum of login kinds.
 */
package com.zaltatro.fanxing.core.modul.user.login;

/**
 * 登录方法接口
 */
public interface ILoginMethod {
	public enum Method{
		THIRD,
		FX_ACCOUNT,
		TOKEN,
		MOBILE,
		KG_FAST,
		REGISTER
	}
	
	void login();
}

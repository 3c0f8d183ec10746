/*
 * Immutable coin balance held as a double.
 */
package com.zaltatro.fanxing.core.modul.user.model;

/**
 * 余额
 */
public class CoinBalance {
	
	public final double coins;
	
	public CoinBalance(double coins) {
		this.coins = coins;
	}
}

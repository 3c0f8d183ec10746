/*
 * Pairs an original URL with a replacement URL and a hash value supplied by the caller.
 */
package com.zaltatro.fanxing.core.modul.browser.entity;

public class UrlMapping {

	public int urlHash;
	
	public String originalUrl;
	
	public String newUrl;
	
	public UrlMapping(int hash, String originalUrl, String newUrl) {
		this.urlHash = hash;
		this.originalUrl = originalUrl;
		this.newUrl = newUrl;
	}
}

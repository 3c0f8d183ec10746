/*
 * Stores the outcome of one HTTP call in public fields for the uploader's caller to read: the
 * status code, the body as text, and whether the success callback ran.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class UploadResponseHandler extends TextHttpResponseHandler {
	/**
	 * These stay -1, null and false until either callback runs.
	 */
	public int statusCode = -1;
	public String responseBody = null;
	public boolean succeeded = false;

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		this.succeeded = false;
		this.statusCode = statusCode;
		this.responseBody = responseString;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		this.succeeded = true;
		this.statusCode = statusCode;
		this.responseBody = responseString;
	}
}

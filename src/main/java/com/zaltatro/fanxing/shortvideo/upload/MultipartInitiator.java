/*
 * Opens a multipart upload by sending an HTTPS GET to a fixed media upload host, with the file
 * name as the only query parameter and the caller's token as Authorization. Parsing the response
 * body, read from the returned handler, is left to the caller.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class MultipartInitiator {
	private String filename;
	private String auth;
	
	public MultipartInitiator(String auth, String filename) {
		this.auth = auth;
		this.filename = filename;
	}
	
	public UploadResponseHandler initiateMultipart() {
		Header[] requestHeaders = new Header[] { new BasicHeader("Host", "media-upload.example"),
		        new BasicHeader("Authorization", auth) };
		RequestParams params = new RequestParams();
		final String strUrl = "https://media-upload.example/multipart/initiate";
		params.put("filename", filename);
		final String url = strUrl + "?" + params.toString();
		UploadResponseHandler responseHandler = new UploadResponseHandler();
		HttpRequests.getWithHeaders(AppGlobal.getApplication(), url, requestHeaders, null, responseHandler);
		return responseHandler;
	}
}

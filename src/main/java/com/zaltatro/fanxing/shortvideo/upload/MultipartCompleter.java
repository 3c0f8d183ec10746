/*
 * Sends the request that closes a multipart upload as an HTTPS GET to the host given at
 * construction. The Authorization token goes in a header, and the query string carries the file
 * name, a fixed bucket, the partnumber value, the upload id and an MD5 value. Like the other
 * uploaders, it returns its handler at once for the caller to read.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class MultipartCompleter {
	private String filename;
	private String auth;
	private String uploadId;
	private int partNumber;
	private String md5;
	private String host;
	
	public MultipartCompleter(String host, String uploadId, String auth, String filename, int partnumber, String md5) {
		this.auth = auth;
		this.host = host;
		this.filename = filename;
		this.partNumber = partnumber;
		this.md5 = md5;
		this.uploadId = uploadId;
	}
	
	public UploadResponseHandler completeMultipart() {
		Header[] requestHeaders = new Header[] { new BasicHeader("Host", host),
		        new BasicHeader("Authorization", auth) };
		RequestParams params = new RequestParams();
		// host is used both in the URL and in the Host header, so both name the same server.
		final String strUrl = "https://" + host + "/multipart/complete";
		params.put("filename", filename);
		params.put("bucket", "fxvideo");
		params.put("partnumber", partNumber);
		params.put("upload_id", uploadId);
		params.put("md5", md5);
		final String url = strUrl + "?" + params.toString();
		UploadResponseHandler responseHandler = new UploadResponseHandler();
		HttpRequests.getWithHeaders(AppGlobal.getApplication(), url, requestHeaders, null, responseHandler);
		return responseHandler;
	}
}

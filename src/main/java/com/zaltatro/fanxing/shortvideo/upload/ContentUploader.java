/*
 * Sends a byte array as the raw body of an HTTPS POST to a fixed image upload host. The name and
 * extension go in the query string, and the caller's token goes in the Authorization header. The
 * caller builds an instance with all four values, calls upload() once, and reads the outcome from
 * the returned handler's fields after its callback has run.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

public class ContentUploader {
	private String filename;
	private String auth;
	private byte[] content;
	private String extendName;
	
	public ContentUploader(String auth, String filename, String extendname, byte[] content) {
		this.auth = auth;
		this.filename = filename;
		this.extendName = extendname;
		this.content = content;
	}
	
	public UploadResponseHandler upload() {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
		// The length is what remains in a fresh stream, so it equals content.length. A null
		// content array already fails at the stream constructor.
		InputStreamEntity entity = new InputStreamEntity(inputStream, inputStream.available());
		Header[] requestHeaders = new Header[] { new BasicHeader("Host", "image-upload.example"),
		        new BasicHeader("Authorization", auth) };
		RequestParams params = new RequestParams();
		final String strUrl = "https://image-upload.example/upload";
		params.put("filename", filename);
		params.put("extendname", extendName);
		final String url = strUrl + "?" + params.toString();
		UploadResponseHandler responseHandler = new UploadResponseHandler();
		HttpRequests.postWithHeaders(AppGlobal.getApplication(), url, requestHeaders, entity, null, responseHandler);
		return responseHandler;
	}
}

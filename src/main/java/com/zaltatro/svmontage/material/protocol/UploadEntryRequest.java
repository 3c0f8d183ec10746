/*
 * Posts a request with no parameters to a video upload entry endpoint, under its own config key.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class UploadEntryRequest extends BaseProtocol {
	public UploadEntryRequest(Context context) {
		super(context);
	}

	public void request(ProtocolCallback callback){
		setNeedBaseUrl(false);

		String url = "http://api.example/mfx-shortvideo/video/upload/big/entry";
		// The params object is null because the request carries no fields; the result comes back
		// only through the callback.
		requestPost(url, null, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.VIDEO_UPLOAD_BIG_ENTRY;
	}
}

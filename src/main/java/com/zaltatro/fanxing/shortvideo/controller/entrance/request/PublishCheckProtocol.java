/*
 * Posts an empty-body request to the publish-check endpoint and reports through the given
 * callback; getConfigKey overrides BaseProtocol's key with SV_PUBLISH_CHECK.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class PublishCheckProtocol extends BaseProtocol {

	public PublishCheckProtocol(Context context) {
		super(context);
	}

	public void checkPublish(final BaseProtocol.ProtocolCallback protocolCallback) {
		// Set before requestPost, which is given the full URL below.
		setNeedBaseUrl(false);

		final String requestUrl = "http://api.example/mfx-shortvideo/video/publish/check";

		super.requestPost(false, requestUrl, null, protocolCallback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.SV_PUBLISH_CHECK;
	}

}

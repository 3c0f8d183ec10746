/*
 * Sends a GET request to the record-entry endpoint with the device model, app version and
 * platform, and overrides BaseProtocol's config key with SV_RECORD_ENTRY.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordEntryProtocol extends BaseProtocol {
	public RecordEntryProtocol(Context context) {
		super(context);
	}

	public void fetchRecordEntry(ProtocolCallback protocolCallback) {
		// params is created inside the try; if a put throws, the request still goes out with the
		// fields added before it.
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("model", Build.MODEL);
			params.put("version", RequestSigner.getAppVersion());
			params.put("platform", RequestSigner.getPlatform());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setNeedBaseUrl(false);

		final String requestUrl = "http://api.example/mfx-shortvideo/video/record-entry";

		// Unlike MeitiEntryProtocol, this calls the requestGet overload that takes a leading
		// boolean.
		super.requestGet(false, requestUrl, params, protocolCallback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.SV_RECORD_ENTRY;
	}

}

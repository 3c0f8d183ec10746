/*
 * Sends a GET request to the entry endpoint with device model, app version, platform, a CPU string
 * and, when DeviceInfoHelper has one, its cpu_info text, passing the response to the caller's
 * callback.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class MeitiEntryProtocol extends BaseProtocol {
	public MeitiEntryProtocol(Context context) {
		super(context);
	}

	public void fetchMeitiEntry(final BaseProtocol.ProtocolCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.putOpt("model", Build.MODEL);
			params.putOpt("version", RequestSigner.getAppVersion());
			params.putOpt("platform", RequestSigner.getPlatform());
			params.putOpt("cpu", Build.HARDWARE + Build.BOARD);
			String cpuInfo= com.zaltatro.shortvideo.common.helper.DeviceInfoHelper.getInstance().getInfo("cpu_info");
			// putOpt already skips nulls; this check also drops an empty cpu_info, so the cpuinfo
			// key is sent only with text.
			if(!TextUtils.isEmpty(cpuInfo))
				params.putOpt("cpuinfo",cpuInfo);
		} catch (JSONException e) {
			// A JSON failure is only logged; the request still goes out with the fields added so
			// far.
			e.printStackTrace();
		}

		setNeedBaseUrl(false);

		final String action="http://api.example/mfx-shortvideo/record/meiti/entry";

		super.requestGet(action, params, callback);
	}
}

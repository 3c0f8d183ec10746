/*
 * Holds a process-wide flag for whether video should use hardware decoding; it defaults to true.
 * fetchConfig asks the server for the decode mode. A successful parse sets the flag and marks it
 * loaded, while network errors, failures and bad JSON leave both unchanged, so a later call tries
 * again. setHardwareDecode overwrites the flag directly.
 */
package com.zaltatro.fanxing.common.helper;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.decode.DecodeModeRequest;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareDecodeHelper {
	private static boolean loaded = false;
	private static boolean hardwareDecode = true;

    public static void fetchConfig() {
		// loaded turns true only after a successful parse, so calls made while a request is still
		// pending start further requests.
		if (!loaded) {
			DecodeModeRequest protocol = new DecodeModeRequest(AppGlobal.getApplication());
			protocol.fetchDecodeMode(new BaseProtocol.ProtocolCallback() {
				@Override
				public void onNetworkError() {
				}

				@Override
				public void onFail(Integer errorCode, String errorMessage) {
				}

				@Override
				public void onSuccess(String data) {
					try {
						JSONObject object = new JSONObject(data);
						int decodeMode = object.optInt("decodeMode", 0);
						// Any mode other than 2, including a missing field (read as 0), turns
						// hardware decoding off.
						hardwareDecode = decodeMode == 2;
						loaded = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

    public static boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public static void setHardwareDecode(boolean supportHardwareDecode) {
        HardwareDecodeHelper.hardwareDecode = supportHardwareDecode;
    }
}

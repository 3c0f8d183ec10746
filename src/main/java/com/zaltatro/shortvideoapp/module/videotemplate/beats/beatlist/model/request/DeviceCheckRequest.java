/*
 * Sends the device's OS version, total memory scaled down by 1048576, and model to a device-check
 * endpoint by GET. The parameter builder is static, so other code can reuse the same device
 * description without making a request.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONObject;

public class DeviceCheckRequest extends BaseProtocol {
	public DeviceCheckRequest(Context context){
		super(context);
	}
	/**
	 * 机型验证
	 */
	public void check(ProtocolCallback callback) {
		JSONObject paramsObj = buildDeviceInfo();
		setNeedBaseUrl(false);
		super.requestGet("http://shortvideo.example/mfx-shortvideo/kadian/device/check", paramsObj, callback);
	}

	public static JSONObject buildDeviceInfo() {
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.putOpt("os_version", ScreenUtils.getOsVersion());
			// Two integer divisions by 1024 divide the value by 1048576 and drop any remainder, so
			// 4294967296 becomes 4096.
			paramsObj.putOpt("memory", ScreenUtils.getTotalMemory(AppGlobal.getApplication()) / 1024L / 1024L);
			paramsObj.putOpt("model", ScreenUtils.getDeviceModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramsObj;
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.DEVICE_CHECK;
	}
}

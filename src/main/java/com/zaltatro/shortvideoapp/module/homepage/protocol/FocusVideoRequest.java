/*
 * Requests one page of the focus video feed by posting only the page number; isLoadMore and
 * pageSize are not sent. A static APM timer is started just before the post and then ended or
 * discarded when a reply arrives. The result is passed to the caller's callback if one is given.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusVideoRequest extends BaseProtocol implements PagedRequest{

	public FocusVideoRequest(Context context) {
		super(context);
	}

	@Override
	public void requestPage(boolean isLoadMore, int startPage, int pageSize,
			final ProtocolCallback callback) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("page", startPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_TIME.startTimeConsuming();
		super.requestPost("http://api.example/mfx-shortvideo/video/focus", postParams, new ProtocolCallback() {
			@Override
			public void onSuccess(String data) {
				// Success is reported before the callback runs, so the timer stops before the
				// caller handles the data.
				reportApmEnd(true, getErrorType(), 200001);
				if(callback != null){
					callback.onSuccess(data);
				}
			}

			@Override
			public void onNetworkError() {
				if(callback != null){
					callback.onNetworkError();
				}
				// On failure the callback runs first and the report follows. Network errors report
				// the fixed code 600001, and server failures report their own errorCode.
				reportApmEnd(false, getErrorType(), 600001);
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				if(callback != null){
					callback.onFail(errorCode, errorMessage);
				}
				reportApmEnd(false, getErrorType(), errorCode);
			}
		});
	}


	/**
	 * Acts only while the timer is running. Success ends the timer; failure discards it and
	 * records one failed rate sample with the error type and code.
	 */
	private void reportApmEnd(boolean isSuccess, String errorType, int errorCode){
		Logger.log("FxHttp" ,"sendApmEnd: " + isSuccess);
		if(ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_TIME.isRunning()){
			if(isSuccess){
				ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_TIME.end();
			}else{
				ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_TIME.remove();
				ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_RATE.startRate(false);
				ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_RATE.addError(errorType, "01", errorCode);
				ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_RATE.end();
			}

		}
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.VIDEO_FOCUS;
	}
	
}

/*
 * Requests one page of the focus feed through the v2 path, posting only the page number with
 * setNeedBaseUrl(false). It uses the same static APM timer and rate entries as FocusVideoRequest,
 * so overlapping calls from either class act on one timer. On success it forwards the data and
 * then resets the BadgeManager count.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusVideoV2Request extends BaseProtocol implements PagedRequest{

	public FocusVideoV2Request(Context context) {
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
		setNeedBaseUrl(false);
		ApmDataEnum.APM_SHORT_MAIN_FOCUS_TAB_TIME.startTimeConsuming();
		super.requestPost("http://api.example/mfx-shortvideo/video/focus/v2", postParams, new ProtocolCallback() {
			@Override
			public void onSuccess(String data) {
				reportApmEnd(true, getErrorType(), 200001);
				if(callback != null){
					callback.onSuccess(data);
				}
				// The badge count is reset only on success and only after the callback has run;
				// network errors and failures leave it unchanged.
				BadgeManager.getInstance().resetCount();
			}

			@Override
			public void onNetworkError() {
				if(callback != null){
					callback.onNetworkError();
				}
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
	 * Same logic as FocusVideoRequest.reportApmEnd on the same ApmDataEnum entries, so a failure
	 * here can discard a timer that a FocusVideoRequest call started.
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
		return null;
	}
	
}

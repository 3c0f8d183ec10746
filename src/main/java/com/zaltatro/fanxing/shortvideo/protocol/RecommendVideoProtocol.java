/*
 * Loads pages of the main recommended video list and times each load with the recommend-tab APM
 * metric. loadPage starts the timer, tags it from=recommend, and routes the outcome through a
 * wrapper callback. The wrapper reports to reportRecommendApmEnd and forwards to the caller. The
 * timer and rate constants are also driven by CategoryRecommendProtocol, so only the from tag
 * separates the two sources.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 推荐视频列表
 */

public class RecommendVideoProtocol extends BaseProtocol implements PagedProtocol {

    public RecommendVideoProtocol(Context context) {
        super(context);
    }

    @Override
    public void loadPage(boolean needCache, final int page, int size, final ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            params.put("device", getDeviceId());
            if (UserSession.isLoggedIn()) {
                params.put("kugouId", UserSession.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // The timer starts immediately before the request, so the elapsed time covers the round
        // trip up to the wrapped callback.
        ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.startTimeConsuming();
        ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.addParams("from", "recommend");
        super.requestGet(!needCache, "http://api.example/mfx-shortvideo/video/recommend", params, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                // The success path reports to APM before handing data on, with the fixed code
                // 200001.
                reportRecommendApmEnd(true, getErrorType(), 200001);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onNetworkError() {
                // Both failure paths notify the caller first and then report; network errors use
                // the fixed code 600001.
                if (callback != null) {
                    callback.onNetworkError();
                }
                reportRecommendApmEnd(false, getErrorType(), 600001);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMessage);
                }
                reportRecommendApmEnd(false, getErrorType(), errorCode);
            }
        });
    }

    private void reportRecommendApmEnd(boolean success, String errorType, int errorCode) {
        Logger.debug("FxHttp", "sendApmEnd: " + success);
        // If the shared timer is no longer running, for instance because another load already
        // ended it, nothing is recorded.
        if (!ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.isRunning()) {
            return;
        }
        if (success) {
            ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.end();
        } else {
            // On failure the timing sample is dropped rather than ended. One failed rate entry is
            // recorded instead, with the error type, the fixed "01" tag and the code.
            ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.remove();
            ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.startRate(false);
            ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.addError(errorType, "01", errorCode);
            ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.end();
        }
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHORT_VIDEO_RECOMMEND;
    }
}

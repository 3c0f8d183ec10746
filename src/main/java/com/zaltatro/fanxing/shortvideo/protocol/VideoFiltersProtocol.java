/*
 * Fires one GET for the recording filter config and keeps the raw response text for later reads.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;

/**
 * Desc 获取小视频滤镜配置数据，如果请求成功则缓存到sp中
 */

public class VideoFiltersProtocol extends BaseProtocol {

    public VideoFiltersProtocol(Context context) {
        super(context);
    }

    /**
     * No callback is taken and nothing is returned, so callers learn of the result only by reading
     * the stored value.
     */
    public void loadFilters() {
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/conf/video/filters";
        super.requestGet(url, null, new ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                // Empty data leaves the stored value untouched, so the last non-empty config
                // survives an empty reply.
                if (!TextUtils.isEmpty(data)) {
                    // The string is stored unparsed, using the application context rather than the
                    // one given to the constructor.
                    SpUtils.putString(AppGlobal.getApplication(), "KEY_SV_RECORD_FILTERS", data);
                }
            }

            // Network errors and failures are ignored, which keeps whatever was stored before.
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHORT_VIDEO_FILTERS;
    }
}

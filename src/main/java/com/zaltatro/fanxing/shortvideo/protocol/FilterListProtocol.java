/*
 * Fetches the beauty-filter list from a fixed remote endpoint and keeps it as a JSON string in
 * shared-preference storage under "KEY_SV_V2_FILTERS". On success, a non-empty response body
 * replaces the stored value. On a network error or any server failure, the stored value is left as
 * it is. Every outcome first runs ensureCachedFilters, so once a request finishes the key holds
 * either a previously fetched list or the built-in defaults from defaultFiltersJson. The base
 * protocol gets its config key from getConfigKey.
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
 * 列出美颜滤镜下载列表
 */
public class FilterListProtocol extends BaseProtocol {

    public FilterListProtocol(Context context) {
        super(context);
    }

    public void requestFilters() {
        // The path below is already a complete URL, so base-URL prefixing is turned off before the
        // request is sent.
        setNeedBaseUrl(false);
        String path = "http://api.example/mfx-shortvideo/conf/filters/v3";
        // No query parameters are sent, and none of the three callbacks reports anything back to
        // the caller; they only update the cached value.
        super.requestGet(path, null, new ProtocolCallback() {
            // Defaults are seeded first when nothing is cached, and then replaced at once if the
            // body is non-empty. An empty or null body therefore keeps the existing cache, or
            // leaves the defaults on a first run.
            @Override
            public void onSuccess(String data) {
                // 缓存不存在时,直接使用默认配置
                ensureCachedFilters();

                // The body is stored as received; nothing here checks that it is valid JSON or a
                // filter list.
                if (!TextUtils.isEmpty(data)) {
                    SpUtils.put(AppGlobal.getContext(), "KEY_SV_V2_FILTERS", data);
                }
            }

            // A network failure never touches an existing cached list, however old it is.
            @Override
            public void onNetworkError() {
                // 没网的,仅在没有缓存的情况下使用默认配置
                ensureCachedFilters();
            }

            // errorCode and errorMessage are ignored; every failure code takes the same path.
            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // 无论什么错误,都仅在没有缓存的情况下使用默认配置
                ensureCachedFilters();
            }

        });
    }

    /**
     * Reads the cached string with "" as the fallback. Only a null or empty value is replaced by
     * the default list, so an existing value, even a stale one, is never overwritten here.
     */
    private void ensureCachedFilters() {
        // The cast assumes the key was always written as a String, which both writers in this
        // class do.
        String data = (String) SpUtils.get(AppGlobal.getContext(), "KEY_SV_V2_FILTERS", "");
        if (TextUtils.isEmpty(data)) {
            SpUtils.put(AppGlobal.getContext(), "KEY_SV_V2_FILTERS", defaultFiltersJson());
        }
    }

    /**
     * Supplies the config key that BaseProtocol uses for this request type.
     */
    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.filterList;
    }

    /**
     * Returns a fixed JSON array of nine filter entries. Each entry has an id, a display name, a
     * preview image URL, and an identity and strength for each platform. Every entry has enable 1,
     * order 1 and android_strength 0.9. The method is static, so other code can read the defaults
     * without creating a protocol instance.
     */
    public static String defaultFiltersJson() {
        return "[\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_sakura.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":26,\n" +
                "        \"img\":\"http://img.example/2771706e84126a25c2f561be35bc482a.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_sakura.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"花语\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_chaplin.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":20,\n" +
                "        \"img\":\"http://img.example/491b880fa5258ba320089431cdb36c87.png\",\n" +
                "        \"ios_identity\":\"filter_style_StillLife_chaplin.model\",\n" +
                "        \"ios_strength\":18,\n" +
                "        \"name\":\"胶片\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_779.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":50,\n" +
                "        \"img\":\"http://img.example/74fce03317a1c551c8881c9edfbf7856.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_779.model\",\n" +
                "        \"ios_strength\":15,\n" +
                "        \"name\":\"旧时光\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_lovely.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":28,\n" +
                "        \"img\":\"http://img.example/7d7dadcbca43c7e293ceab4b728c95e1.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_lovely.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"可爱\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_oldphoto.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":52,\n" +
                "        \"img\":\"http://img.example/35fb3f202880957798aa44a04c20e628.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_oldphoto.model\",\n" +
                "        \"ios_strength\":16,\n" +
                "        \"name\":\"老电影\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pixar.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":34,\n" +
                "        \"img\":\"http://img.example/7ec5c4ab8b0de944c1856207b11bb9d0.png\",\n" +
                "        \"ios_identity\":\"filter_style_Scenery_pixar.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"明媚\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pretty.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":12,\n" +
                "        \"img\":\"http://img.example/bcf6e16ca25b99ef08138b21e9b28e72.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_pretty.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"清纯\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_peach.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":24,\n" +
                "        \"img\":\"http://img.example/1a8286923652f6d0880d7bff2a10253d.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_peach.model\",\n" +
                "        \"ios_strength\":2,\n" +
                "        \"name\":\"甜蜜\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_cherry.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":22,\n" +
                "        \"img\":\"http://img.example/82ca3854bec06bbb8504190d571edd7b.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_cherry.model\",\n" +
                "        \"ios_strength\":1,\n" +
                "        \"name\":\"樱桃\",\n" +
                "        \"order\":1\n" +
                "    }\n" +
                "]";
    }
}

/*
 * Category banner built on the splash image entity: it exposes the inherited img as the banner
 * image and never shows a label. The static parse turns a JSON array into entities through Gson.
 * It then attaches to each one a jump JSON string built from its action_type and the raw params
 * object.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小视频发现页分类下的banner
 */
public class SvNewCategoryBannerEntity extends SvSplashImageEntity implements ISvBanner {

    protected SvNewCategoryBannerEntity(Parcel in) {
        super(in);
    }

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public boolean showLabel() {
        return false;
    }

    /**
     * A null array returns null rather than an empty list; entries that are not JSON objects are
     * skipped, so the result can be shorter than the array.
     */
    public static List<SvNewCategoryBannerEntity> parse (JSONArray banner) {
        List<SvNewCategoryBannerEntity> dataBeenList = null;
        if (banner != null) {
            dataBeenList = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < banner.length(); i++) {
                JSONObject optJsonObject = banner.optJSONObject(i);
                if (optJsonObject != null) {
                    SvNewCategoryBannerEntity bean = gson.fromJson(optJsonObject.toString(), SvNewCategoryBannerEntity.class);//解析参数
                    JSONObject params = optJsonObject.optJSONObject("params");
                    if (bean != null) {
                        // Builds {"pageType": action_type, "params": {...}}, leaving params out
                        // when the entry has none. If a put throws, the partly filled object is
                        // still serialized and stored in jumpJson.
                        JSONObject mv = new JSONObject();
                        try {
                            mv.put("pageType", bean.action_type);
                            if (params != null) {
                                mv.put("params", params);
                            }
                        } catch (JSONException e) {
                            if (Logger.DEBUG)
                                e.printStackTrace();
                        }
                        bean.jumpJson = mv.toString();
                        dataBeenList.add(bean);
                    }
                }
            }
        }//解析数据
        return dataBeenList;
    }
}

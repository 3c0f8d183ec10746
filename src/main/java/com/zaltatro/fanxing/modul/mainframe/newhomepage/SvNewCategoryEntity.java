/*
 * Category page payload parsed from one JSONObject. parse reads banner through
 * SvNewCategoryBannerEntity.parse, and reads kadian, templatelist and catalogs by turning each
 * value back into a JSON string and giving it to JsonUtils2 with a list TypeToken. It then
 * normalizes the lists with ListUtils.emptyIfNull. The videos field is never read from the JSON.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * '小视频'可展示类型
 */

public class SvNewCategoryEntity implements AreaInfo {
    public List<SvNewCategoryBannerEntity> banner;
    public List<SvMvKaDianEntity> kadian;//type=1,实拍视频
    public List<SvMvTemplateEntity> templates;//type=2,Mv模版
    public List<SvMvTipsEntity> videos;//type=3,Mv志
    public List<CatalogEntity> catalogs;

    /**
     * Returns null for null input; a key that is missing leaves its field null until the
     * normalization at the end.
     */
    public static SvNewCategoryEntity parse(JSONObject jsonObject) {
        SvNewCategoryEntity bean = null;
        if (jsonObject != null) {
            bean = new SvNewCategoryEntity();
            if (jsonObject.has("banner")) {
                JSONArray optJson = jsonObject.optJSONArray("banner");
                bean.banner = SvNewCategoryBannerEntity.parse(optJson);
            }

            if (jsonObject.has("kadian")) {
                String kadian = optJsonStr(jsonObject, "kadian");
                bean.kadian = JsonUtils2.fromJson(kadian, new TypeToken<List<SvMvKaDianEntity>>() {
                }.getType());
            }
            if (jsonObject.has("templatelist")) {
                String templatelist = optJsonStr(jsonObject, "templatelist");
                bean.templates = JsonUtils2.fromJson(templatelist, new TypeToken<List<SvMvTemplateEntity>>() {
                }.getType());
            }
            // Only the catalogs parse is wrapped, so an exception there leaves catalogs as it was
            // and the rest of parse still runs.
            try {
                if (jsonObject.has("catalogs")) {
                    String catalogs = optJsonStr(jsonObject, "catalogs");
                    bean.catalogs = JsonUtils2.fromJson(catalogs, new TypeToken<List<CatalogEntity>>() {
                            }.getType());
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            //判空
            bean.banner = ListUtils.emptyIfNull(bean.banner);
            // Catalogs is not passed through emptyIfNull, so it stays null when the key is absent
            // or its parse throws. videos goes through it without ever being set.
            bean.kadian = ListUtils.emptyIfNull(bean.kadian);
            bean.templates = ListUtils.emptyIfNull(bean.templates);
            bean.videos = ListUtils.emptyIfNull(bean.videos);
        }
        return bean;
    }

    /**
     * Returns a String value as-is and stringifies anything else non-null; a JSONArray, for
     * example, becomes its JSON text "[...]", ready for JsonUtils2. A missing key gives an empty
     * string.
     */
    private static String optJsonStr(JSONObject jsonObject, String fieldName) {
        String json = "";
        if (jsonObject != null && fieldName != null) {
            Object obj = jsonObject.opt(fieldName);
            if (obj instanceof String) {
                json = (String) obj;
            } else if (obj != null) {
                json = String.valueOf(obj);
            }
        }
        return json;
    }

    /**
     * Returns an instance whose fields are all null, with no parsing or normalization.
     */
    public static SvNewCategoryEntity testData() {
        return new SvNewCategoryEntity();
    }
}

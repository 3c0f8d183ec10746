/*
 * Shortens a full province-level name by cutting off its administrative suffix, or by mapping
 * three autonomous regions to fixed short names.
 */
package com.zaltatro.fanxing.core.location.util;

import android.text.TextUtils;

/**
 * 省份地区名称转换
 *
 */
public class ProvinceNames {

    /**
     * Null or empty input gives an empty string. The order of tests matters: the three named
     * regions are checked before the generic autonomous-region suffix, which would otherwise cut
     * too late (新疆维吾尔自治区 would become 新疆维吾尔). A name with no known suffix is returned unchanged.
     */
    public static String normalizeProvince(String province) {
        String pro;
        if (TextUtils.isEmpty(province))
            pro = "";
        else {
            int index = province.indexOf("省");
            if (index != -1)
                pro = province.substring(0, index);
            else {
                index = province.indexOf("特别行政区");
                if (index != -1)
                    pro = province.substring(0, index);
                else if (province.indexOf("维吾尔自治区") != -1)
                    pro = "新疆";
                else if (province.indexOf("壮族自治区") != -1)
                    pro = "广西";
                else if (province.indexOf("回族自治区") != -1)
                    pro = "宁夏";
                else {
                    index = province.indexOf("自治区");
                    if (index != -1)
                        pro = province.substring(0, index);
                    else
                        pro = province;
                }
            }
        }
        return pro;
    }
}

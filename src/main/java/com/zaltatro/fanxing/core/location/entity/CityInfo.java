/*
 * Plain holder for one city's identifiers and name, used as an AreaInfo; toString prints every
 * field, including null ones.
 */
package com.zaltatro.fanxing.core.location.entity;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class CityInfo implements AreaInfo {

    public String areaId;
    public String cityCode;
    public String cityName;
    public String fxCityId;
    public String gaodeCode;

    public CityInfo() {
    }

    /**
     * This constructor fills only areaId, gaodeCode and cityName; cityCode and fxCityId stay null.
     */
    public CityInfo(String id, String code, String name) {
        this.areaId = id;
        this.gaodeCode = code;
        this.cityName = name;
    }

    @Override
    public String toString() {
        return "CityInfo{" + "areaId='" + areaId + '\'' + ", cityCode='"
                + cityCode + '\'' + ", cityName='" + cityName + '\''
                + ", fxCityId='" + fxCityId + '\'' + ", gaodeCode='" + gaodeCode
                + '\'' + '}';
    }
}

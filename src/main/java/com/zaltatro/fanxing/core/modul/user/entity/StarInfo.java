/*
 * Has the same shape as RichInfo but for star level: current and next threshold values with icons
 * and a double starValue. These are exposed only as public fields, with toString listing all five.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class StarInfo implements AreaInfo {
    public long starCurValue;
    public String starCurIcon;
    public long starNextValue;
    public String starNextIcon;
    public double starValue;

    @Override
    public String toString() {
        return "StarInfo{" +
                "starCurValue=" + starCurValue +
                ", starCurIcon='" + starCurIcon + '\'' +
                ", starNextValue=" + starNextValue +
                ", starNextIcon='" + starNextIcon + '\'' +
                ", starValue=" + starValue +
                '}';
    }


}

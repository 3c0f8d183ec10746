/*
 * Holds rich-level progress: the current and next threshold values with their icons, plus the
 * user's own richValue as a double. LoginUserInfo returns it through getRichInfo.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class RichInfo implements AreaInfo {

    /**
     * Fields are public as well as exposed through getters, so they can be written directly; the
     * getters add no checks.
     */
    public long richCurValue;
    public String richCurIcon;
    public long richNextValue;
    public String richNextIcon;
    public double richValue;

    public long getRichCurValue() {
        return richCurValue;
    }

    public String getRichCurIcon() {
        return richCurIcon;
    }


    public long getRichNextValue() {
        return richNextValue;
    }

    public String getRichNextIcon() {
        return richNextIcon;
    }

    public double getRichValue() {
        return richValue;
    }

    @Override
    public String toString() {
        return "RichInfo{" +
                "richCurValue=" + richCurValue +
                ", richCurIcon='" + richCurIcon + '\'' +
                ", richNextValue=" + richNextValue +
                ", richNextIcon='" + richNextIcon + '\'' +
                ", richValue=" + richValue +
                '}';
    }
}

package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.common.session.UserSession;

/**
 * The common extra parameters of statistics events. getUserType() is "1" for a logged-in user and
 * "0" for a guest; the other getters give the encoded p3 that carries it.
 */
public final class StatisticsParams {

    private StatisticsParams() {
    }

    public static String getUserType() {
        return UserSession.isLoggedIn() ? "1" : "0";
    }

    public static StatisticsParamBuilder newBuilder() {
        return StatisticsParamBuilder.create().put("userType", getUserType());
    }

    public static String getCommonParams() {
        return newBuilder().build();
    }

    public static String getCommonParam() {
        return getCommonParams();
    }

    public static String getParams() {
        return getCommonParams();
    }

    public static String getExtraParams() {
        return getCommonParams();
    }

    public static String getDefault() {
        return getCommonParams();
    }

    public static String build() {
        return getCommonParams();
    }

    public static String create() {
        return getCommonParams();
    }

    /** The user type alone, for events that take it as a plain value. */
    public static String getCommonValue() {
        return getUserType();
    }
}

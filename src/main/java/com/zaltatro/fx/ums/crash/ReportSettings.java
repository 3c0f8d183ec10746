package com.zaltatro.fx.ums.crash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics settings kept in the "ums_settings" preferences: the report model (0 send the
 * error logs when the network is back, 1 send at once) and values stored under a key.
 */
public class ReportSettings {

    private static final String PREFS = "ums_settings";
    private static final String KEY_REPORT_MODEL = "report_model";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setReportModel(Context context, int reportModel) {
        prefs(context).edit().putInt(KEY_REPORT_MODEL, reportModel).apply();
    }

    /** 1 (send at once) until set otherwise. */
    public static int getReportModel(Context context) {
        return prefs(context).getInt(KEY_REPORT_MODEL, 1);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString("value_" + key, value).apply();
    }

    /** The value stored under the key, or "" when there is none. */
    public static String queryValue(Context context, String key) {
        if (key == null) {
            return "";
        }
        return prefs(context).getString("value_" + key, "");
    }
}

/*
 * Builds one bracketed line of client details: a fixed platform tag, the app version code, device
 * manufacturer and model, SDK level, a letter for source, a fixed letter, a letter for camera
 * facing and the current local time.
 */
package com.zaltatro.shortvideoapp.common.util;

import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportInfoBuilder {

    public static String buildReportInfo(int source, int facing){
        String format = "[p:%s][%s][%s][%s][Android %s][%s][%s][%s][%s]";
        String p = "dk";
        String vcode = String.valueOf(AppGlobal.getVersionCode());
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        String sdk = String.valueOf(Build.VERSION.SDK_INT);
        String fromwhere = "";
        // source 1 maps to r, 2 to i and 10 to b; any other value leaves the field empty.
        if(source == 1)
        {
            fromwhere = "r";
        }else if(source == 2)
        {
            fromwhere = "i";
        }else if(source == 10)
        {
            fromwhere = "b";
        }
        String isfantasy = "h";
        // facing 1 gives f; every other value gives b.
        String camera = facing == 1 ? "f" : "b";
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        String time = timeformat.format(new Date());

        String reportInfo = String.format(format, p, vcode, brand, model, sdk, fromwhere, isfantasy, camera, time);
        return reportInfo;
    }
}

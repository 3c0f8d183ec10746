/*
 * Formats diagnostic lines and sends them to one registered IWorkLog sink. Nothing is sent until
 * registerLogger stores a sink, and each send also needs NetWorkUtils to report the network as
 * available. Every line gets the current user agent in front. Error lines go through e, which
 * writes only when RequestCountCheck allows logging for that url. writeError then joins the
 * opcode, optional code, start, length, request count, optional message and url with the file
 * separator.
 */
package com.zaltatro.svplayer.worklog;

import android.text.TextUtils;

import com.zaltatro.svplayer.statistics.UserAgentConfig;
import com.zaltatro.svplayer.utils.NetWorkUtils;
import com.zaltatro.svplayer.videocache.RequestCountCheck;

import java.io.File;

public class WorkLog {
    private final static String TAG = "WorkLog";
    /**
     * One sink shared by all static calls; while it is null every line is dropped.
     */
    private static IWorkLog mLogger = null;

    public static boolean isDebug = true;

    public static final String SEPARATOR = File.separator;
    public static final String SEPARATOR_KEY_VALUE = ":";
    public static final String LABLE_HEARD = "HEA";

    public static final String OPCODE_FETCH = "FET";
    public static final String OPCODE_OPEN = "OPN";
    public static final String OPCODE_SOCKET = "SOK";
    public static final String OPCODE_OUT_OF_COUNT = "OOC";
    public static final String OPCODE_OUT_OF_RANGE = "OOR";
    public static void registerLogger(Object logger) {
        // The cast throws ClassCastException when the object does not implement IWorkLog.
        mLogger = (IWorkLog) logger;
        return ;
    }

    public static boolean isHangmu() {
        return false;
    }

    public static void i(String TAG, String msg) {
        if (mLogger != null && NetWorkUtils.isNetWorkAvailable()) {
            mLogger.i(TAG, UserAgentConfig.getInstance().getUserAgent() + "  " + msg);
        }
        return;
    }

    /**
     * 统一日志的格式
     *
     * @param TAG   TAG
     * @param opcode   操作
     * @param start 开始位置
     * @param len   读取长度
     * @param code  错误编码;如果为空,则不显示
     * @param msg   额外的消息
     * @param url   url
     */
    public static void e(String TAG, String opcode, long start, long len, String code, String msg, String url) {
        if (RequestCountCheck.getInstance().isShowWorkLog(url)) {
            writeError(TAG, opcode, start, len, code, msg, url);
        }
    }

    private static void writeError(String TAG, String opcode, long start, long len, String code, String msg, String url) {
        // With a "/" separator, opcode FET, code 404, start 0, len 1024, request count 3 and an
        // empty msg, the line is FET/T:404/S:0/L:1024/C:3/ followed by the url. An empty or null
        // code or msg leaves out its segment.
        StringBuilder path = new StringBuilder();
        path.append(opcode)
                .append(SEPARATOR);
        if (!TextUtils.isEmpty(code)) {
            path.append("T:" + code)
                    .append(SEPARATOR);
        }

        path.append("S:")
                .append(start)
                .append(SEPARATOR)
                .append("L:")
                .append(len)
                .append(SEPARATOR);

        path.append("C:")
                .append(RequestCountCheck.getInstance().getRequestCount(url))
                .append(SEPARATOR);

        if (!TextUtils.isEmpty(msg)) {
            path.append(msg)
                    .append(SEPARATOR);
        }

        path.append(url);
        String line = path.toString();
        if (mLogger != null && NetWorkUtils.isNetWorkAvailable()) {
            mLogger.e(TAG, UserAgentConfig.getInstance().getUserAgent() + " " + line);
        }
        return;
    }


}

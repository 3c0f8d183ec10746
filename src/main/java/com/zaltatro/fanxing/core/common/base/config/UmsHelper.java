/*
 * Sets up the statistics library once per process: it points the library at
 * ServiceConfig.getMasUrl(), sets the report interval and model, then runs the crash, device-id
 * query and start-report calls.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fx.ums.UmsFacade;
import com.zaltatro.fx.ums.util.DeviceUtils;

/**
 * 统计工具类初始化相关
 */
public class UmsHelper
{
    private static boolean initialized = false;

    public static void init(Context context)
    {
        // The flag is set only after every call returns, so if one throws it stays false and the
        // next init runs again.
        if (!initialized)
        {
            UmsFacade.setBaseUrl(ServiceConfig.getMasUrl());
            UmsFacade.setReportInterval(1800000L);
            UmsFacade.reportCrash(context);
            UmsFacade.setReportModel(context, 1);
            UmsFacade.queryValue(context, DeviceUtils.getDeviceId(context));
            UmsFacade.reportStart(context);
            initialized = true;
        }
    }

    public static void refreshUser()
    {
        UmsFacade.setBaseUrl(ServiceConfig.getMasUrl());
    }
}

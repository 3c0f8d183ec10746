/*
 * Forwards the media library's ILog calls to the app's Logger at the same level. The instance is
 * shared and created lazily.
 */
package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.log.ILog;

/**
 * 日志重定向类
 */
public class RecordLogImpl implements ILog {

    private static RecordLogImpl instance;

    /**
     * Lazily created, with a second check under the class lock so concurrent first calls make only
     * one instance.
     */
    public static RecordLogImpl getInstance() {
        if (instance == null) {
            synchronized (RecordLogImpl.class) {
                if (instance == null) {
                    instance = new RecordLogImpl();
                }
            }
        }
        return instance;
    }

    protected RecordLogImpl() {

    }

    @Override
    public void e(String tag, String msg) {
        // Error logging drops the caller's tag and always uses "SvRecordLogImpl". The other four
        // levels pass the caller's tag through unchanged.
        Logger.error("SvRecordLogImpl", msg);
    }

    @Override
    public void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.info(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Logger.verbose(tag, msg);
    }
}

package com.zaltatro.shortvideo.media.effect.log;

/**
 * Log sink of the effect engine, registered with MediaEffectLog.registerLogger.
 */
public interface IMediaEffectLog {
    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);
}

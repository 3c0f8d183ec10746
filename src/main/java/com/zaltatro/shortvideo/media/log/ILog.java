package com.zaltatro.shortvideo.media.log;

/**
 * Log sink of the media engine: the app hands one to {@link SVLog#setLog(ILog)} to redirect the
 * engine's logs into its own logger.
 */
public interface ILog {
    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);
}

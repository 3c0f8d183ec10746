package com.zaltatro.svplayer.worklog;

/**
 * Receiver of the player's work log lines (registered with WorkLog.registerLogger).
 */
public interface IWorkLog {
    void i(String tag, String msg);

    void e(String tag, String msg);
}

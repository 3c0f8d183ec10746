/*
 * Forwards the player library's IPlayerLog calls to the app's Logger at the same level. Every tag
 * gets a fixed prefix, so player output can be picked out.
 */
package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svplayer.log.IPlayerLog;

/**
 *  日志重定向类
 */
public class PlayerLogImpl implements IPlayerLog {

    private static PlayerLogImpl instance;

    /**
     * Builds the instance on first use. The check is repeated under the class lock so that
     * concurrent first calls create only one.
     */
    public static PlayerLogImpl getInstance() {
        if (instance == null) {
            synchronized (PlayerLogImpl.class) {
                if (instance == null) {
                    instance = new PlayerLogImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Protected rather than private, so a subclass can still construct it.
     */
    protected PlayerLogImpl() {

    }

    @Override
    public void e(String tag, String msg) {
        // Tag "Decoder" is logged as "PlayerLogImpl Decoder"; the message passes through
        // unchanged. All five levels follow this pattern.
        Logger.error("PlayerLogImpl " + tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Logger.debug("PlayerLogImpl " + tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.info("PlayerLogImpl " + tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.warn("PlayerLogImpl " + tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Logger.verbose("PlayerLogImpl " + tag, msg);
    }
}

package com.zaltatro.shortvideoapp;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.BaseInit;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideoapp.appImpl.PlayerLogImpl;
import com.zaltatro.shortvideoapp.appImpl.RecordLogImpl;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.log.PlayerLog;

/**
 * The app's start hook, named by the manifest meta-data "FANXING_CONFIG" and run by AppGlobal.init:
 * sends the engine's and the player's logs to the app's logger, gives the effect engine its
 * resource folders, and starts the media engine and the player.
 */
public class AppConfigInit implements BaseInit {

    @Override
    public void init(Context context) {
        SVLog.setLog(RecordLogImpl.getInstance());
        PlayerLog.setPlayerLog(PlayerLogImpl.getInstance());
        SvResManager.getInstance().regiter(SvDyResDirs.getInstance());
        MediaBaseEntry.init(context);
        SVMediaEntry.init(context);
        SVRecordEntry.init(context);
        MediaEffectEntry.init(context);
        SVPlayerEntry.init(context);
    }
}

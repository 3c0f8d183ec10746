/*
 * Binds the generic session task base to RecordSession and supplies its file-hash and
 * error-logging hooks.
 */
package com.zaltatro.svpub.svImpl;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.bean.area.AreaInfo;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.svpub.SessionProvider;

public abstract class SvSessionTask extends SvSessionTask2<RecordSession> implements AreaInfo {

    public SvSessionTask(String name, SessionProvider<RecordSession> sessionProvider) {
        super(name, sessionProvider);
    }

    /**
     * Hashes the file's contents. If reading fails or the hash is empty, it falls back to hashing
     * the session id plus the current time, so that result varies between calls.
     */
    @Override
    protected String getFileMd5(String videoPath) {
        String videoMd5 = null;
        try {
            videoMd5 = Md5Utils.md5(FileUtils2.readFile(videoPath));
            if (TextUtils.isEmpty(videoMd5)) {
                videoMd5 = Md5Utils.md5(mSession.getSessionId() + System.currentTimeMillis());
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(videoMd5)) {
                videoMd5 = Md5Utils.md5(mSession.getSessionId() + System.currentTimeMillis());
            }
        }
        return videoMd5;
    }

    /**
     * Does nothing, so error logging from subclasses has no effect at this level.
     */
    @Override
    protected void logWhenError(String step, int errorCode, String msg) {

    }
}

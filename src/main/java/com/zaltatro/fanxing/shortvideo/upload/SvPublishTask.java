/*
 * Publishes a recorded session by calling the save-video protocol synchronously, retrying on
 * failure. Each attempt reports 0% first. On success it reports 100% with a bundle carrying the
 * new id, title and status plus the session's cover and video URLs. Once every attempt fails,
 * run() records the last error code and reports 0% with that code in the bundle.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.protocol.SaveVideoProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.publish.entity.SvSaveResultEntity;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.svpub.svImpl.SvSessionTask;

public class SvPublishTask extends SvSessionTask {
    public static final String NAME = SvPublishTask.class.getName();

    public SvPublishTask(SessionProvider<RecordSession> iSessionProvider) {
        super(NAME, iSessionProvider);
    }

    @Override
    public boolean run() {
        boolean success = false;
        int errorCode = 0;
        int i = 0;
        // Makes at most MAX_RETRY_COUNT + 1 attempts, since i starts at 0 and the bound is
        // inclusive; a limit of 2 would allow three calls. A zero error code counts as success and
        // ends the loop.
        while (i <= MAX_RETRY_COUNT) {
            errorCode = publish(mSession);
            if (errorCode == 0) {
                success = true;
            } else {
                success = false;
            }

            if (success) {
                break;
            }
            i++;
        }

        if (!success) {
            Bundle bundle = getBundle();
            // Only the last attempt's code is kept.
            setErrorInfo(9000000, errorCode);
            bundle.putInt("errorCode", errorCode);
            updateStatus(0, bundle);
        }

        return success;
    }

    private int publish(RecordSession session) {
        int errorCode = 0;
        if (Logger.enabled)
            Logger.debug("publish");

        updateStatus(0, null);
        BaseProtocol.ResultCallback request = new SaveVideoProtocol(AppGlobal.getApplication()).saveVideoSync
                (session);
        if (request.isSuccess()) {
            if (session.isReplaceAudio() || session.isPartAudio()) {
                StatisticsReporter.onEvent("dk_publish_success_paid_music");
            }

            // If the response data does not parse, id and title stay empty strings and no status
            // is put in the bundle.
            SvSaveResultEntity entity = JsonUtils2.fromJson(request.getData(), SvSaveResultEntity.class);
            Bundle bundle = getBundle();
            String id = "";
            String title = "";
            if (entity != null) {
                id = entity.id;
                title = entity.title;
                bundle.putInt("status", entity.status);
            }
            bundle.putString("id", id);
            bundle.putString("gif", session.getFirstCoverUrl());
            bundle.putString("link", session.getVideoFileUrl());
            bundle.putString("title", title);

            if (Logger.enabled)
                Logger.debug("id = " + id + "GifCoverUrl = " + session.getFirstCoverUrl() + " VideoFileUrl = " + session.getVideoFileUrl());

            updateStatus(100, bundle);
        } else {
            logWhenError("调用发布接口", request.errorCode, request.getData());
            // The protocol's code is returned so run() can decide whether to retry.
            errorCode = request.errorCode;
        }
        return errorCode;
    }

}

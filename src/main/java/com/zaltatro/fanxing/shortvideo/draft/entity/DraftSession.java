/*
 * Session data a draft is built from. The draft list reads its audio name, audio entity and video
 * duration to fill each row.
 */
package com.zaltatro.fanxing.shortvideo.draft.entity;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface DraftSession {

    long getExpire();

    void setExpire(long expire);

    long getVideoDuration();

    AudioEntity getAudioEntity();

    String getRootFolder();

    String getSessionId();

    String getAudioName();
}

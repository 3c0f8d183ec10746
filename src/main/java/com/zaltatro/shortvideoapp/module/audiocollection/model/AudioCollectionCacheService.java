package com.zaltatro.shortvideoapp.module.audiocollection.model;

import com.zaltatro.shortvideoapp.common.presenter.Service;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * State of the song page shared by its presenters and tab fragments: the sound shown, where the
 * page was opened from (the collection source: 2 a song cd of a video, 3 a video without song,
 * 9 search, ...), the kind of sound (1 song, 2 a user's sound, 3 original), the list type and the
 * selected tab.
 */
public interface AudioCollectionCacheService extends Service {

    AudioEntity getAudio();

    void setAudio(AudioEntity audio);

    AudioEntity getAudioEntity();

    void copyFrom(AudioEntity audioInfo);

    int getFrom();

    void setFrom(int from);

    int getSourceType();

    int getPageType();

    int getCollectionType();

    int getFromType();

    void setFromType(int fromType);

    int getAudioType();

    void setAudioType(int audioType);

    int getListType();

    void setListType(int listType);

    int getType();

    void setType(int type);

    int getTab();

    void setTab(int tab);
}

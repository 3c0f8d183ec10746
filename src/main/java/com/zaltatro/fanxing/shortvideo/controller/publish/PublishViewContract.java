package com.zaltatro.fanxing.shortvideo.controller.publish;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.List;

/**
 * The publish page as its presenter sees it (PublishView).
 */
public interface PublishViewContract {

    /**
     * Hands the view its presenter (a PublishPresenter).
     */
    void attachPresenter(Object presenter);

    void showCover(Uri coverUrl);

    void showDraftButton();

    void hideAtUser();

    /**
     * How long the page has been active, in ms; remember keeps counting from here.
     */
    long getRecordDuration(boolean remember);

    /**
     * Asks whether the song in the video is the recognised one.
     */
    void showSongConfirm(String songTips);

    Context getContext();

    boolean isActivityGone();

    void showTopic(String topic);

    void setTitle(String title);

    void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users);

    void showPartners(List<SVMultiShowVideoEntity> partners);

    void setConfirmButtonVisible(boolean visible);

    void finishHost();
}

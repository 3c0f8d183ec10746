package com.zaltatro.fanxing.shortvideo.controller.publish;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import rx.functions.Action1;

/**
 * The publish page's presenter as the view uses it: the session being published, the options
 * the user sets, the taps on the page and the publish itself.
 */
public interface PublishPresenter {

    RecordSession getRecordSession();

    /**
     * Where the page was opened from, for the statistics.
     */
    int getSource();

    void setDesc(String desc);

    void setSyncKg(boolean sync);

    /**
     * Whether the published video is also saved to the phone's album.
     */
    void setSaveDraft(boolean save);

    void onViewReady();

    boolean hasCover();

    void onViewDestroyed();

    void onAtUserClick();

    void onDraftClick();

    void onTopicClick();

    void onCoverClick();

    /**
     * Publishes the session with the given title; the callback gets true once the upload is
     * queued, false when the publish could not start.
     */
    void submit(String title, Action1<Boolean> callback);

    void onPublishSuccess();

    void onSessionEnd();

    void onVideoEvent(int value);

    void onUserChanged();
}

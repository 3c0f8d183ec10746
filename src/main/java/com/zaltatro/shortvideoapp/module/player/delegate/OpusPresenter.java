/*
 * Base presenter for one player item; it stores the bound opus and whether the page is visible,
 * and gives subclasses checks on both. Callbacks it does not need have empty bodies.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * 视频播放Item代理
 */
public class OpusPresenter extends BaseLifecycle implements PlayerCallback {

    protected OpusInfo currentOpus;
    /**
     * volatile, so a read on another thread sees the latest value written by setVisibleToUser.
     */
    protected volatile boolean visibleToUser = false;

    public OpusPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean fromCreateView) {
        currentOpus = opusInfo;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling) {
        visibleToUser = isVisibleToUser;
    }

    public boolean isOpusEmpty() {
        // True when no opus is bound or the inherited isInvalid reports true.
        return currentOpus == null || isInvalid();
    }


    public boolean hasOpus() {
        return currentOpus != null;
    }

    public boolean isCurrentOpus(String opusId) {
        // False for a null or empty id or when no opus is bound; otherwise it compares the id with
        // the opus id field.
        return !TextUtils.isEmpty(opusId) && currentOpus != null && opusId.equals(currentOpus.id);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStatusChanged(int newStatus) {

    }
}

package com.zaltatro.fanxing.shortvideo.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.controller.PreUploadContract;
import com.zaltatro.fanxing.shortvideo.delegate.PreUploadDelegate;
import com.zaltatro.fanxing.shortvideo.preview.PublishPresenter;

/**
 * Publishes the template video of the pre-upload page: the publish page's presenter working on
 * the session named by the page arguments.
 */
public class PreUploadPresenter extends PublishPresenter implements PreUploadContract.Presenter {

    public PreUploadPresenter(PreUploadDelegate view, Bundle args) {
        super(view, args);
    }
}

package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Intent;

import com.zaltatro.fanxing.shortvideo.controller.publish.PublishViewContract;

/**
 * The pre-upload (publish) page of a template video: the same form as the publish page (title,
 * topic, cover, at-users, draft), shown by PreUploadDelegate and driven by PreUploadPresenter.
 */
public interface PreUploadContract {

    interface View extends PublishViewContract {
    }

    interface Presenter extends PublishContract.Presenter {

        @Override
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}

package com.zaltatro.fanxing.shortvideo.delegate;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.PreUploadContract;
import com.zaltatro.fanxing.shortvideo.publish.PublishView;

/**
 * The publish form of the template pre-upload page. It is the publish page's view hosted by an
 * activity only (no stay time is tracked); the host adds it as a delegate and hands it its view.
 */
public class PreUploadDelegate extends PublishView implements PreUploadContract.View {

    public PreUploadDelegate(Activity activity) {
        super(activity);
    }
}

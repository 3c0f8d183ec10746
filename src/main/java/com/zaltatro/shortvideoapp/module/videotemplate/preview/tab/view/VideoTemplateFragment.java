package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;

/**
 * The beat template page. It is VideoBeatFragment; this name opens it from the home page.
 */
public class VideoTemplateFragment extends VideoBeatFragment {

    /**
     * Opens the template page with the given arguments (for example KEY_KANDIAN_FROM and
     * KEY_BEAT_ENTITY).
     */
    public static void open(FragmentActivity activity, Bundle args) {
        launch(activity, args);
    }
}

package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideoapp.module.effect.sound.model.EffectModel;

/**
 * Leaves the sound effect editor: stops the preview and closes the page with RESULT_OK, so the
 * page that opened it applies the session's effects again.
 */
public class EffectEditorHelper extends BaseLifecycle {

    private final EffectModel model;

    public EffectEditorHelper(Activity activity, EffectModel model) {
        super(activity);
        this.model = model;
    }

    public void exit() {
        model.pausePlay();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}

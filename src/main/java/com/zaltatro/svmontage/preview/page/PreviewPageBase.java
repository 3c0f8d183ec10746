/*
 * Bare BaseLifecycle subclass that only hands the hosting activity to its superclass.
 */
package com.zaltatro.svmontage.preview.page;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;

public class PreviewPageBase extends BaseLifecycle {
    public PreviewPageBase(Activity activity) {
        super(activity);
    }
}

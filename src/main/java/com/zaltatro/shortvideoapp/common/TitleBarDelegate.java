package com.zaltatro.shortvideoapp.common;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;

/**
 * The title bar delegate of a DelegateFragment (see TopBarDelegate), under the names the
 * publishing pages call.
 */
public class TitleBarDelegate extends TopBarDelegate {

    public TitleBarDelegate(Activity activity, boolean needAdjustStatusBar) {
        super(activity, needAdjustStatusBar);
    }

    /** Background colour (a colour resource) of the bar. */
    public void setTitleBarColor(int colorRes) {
        setBackgroundColorRes(colorRes);
    }

    public CustomTopBar getTitleBar() {
        return getTopBar();
    }
}

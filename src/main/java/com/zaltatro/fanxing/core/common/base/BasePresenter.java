/*
 * Holds a presenter's host activity and root view. Construction marks it attached; detach() or
 * release() clears the flag and drops the activity, after which isActivityInvalid() returns true.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.view.View;

public class BasePresenter
{
    protected boolean attached = false;
    protected boolean paused = false;
    protected Activity activity;
    protected View rootView;

    public BasePresenter(Activity activity)
    {
        this.activity = activity;
        attached = true;
    }

    public void setRootView(View rootView)
    {
        this.rootView = rootView;
    }

    public void detach()
    {
        attached = false;
        activity = null;
    }

    public void release()
    {
        attached = false;
        activity = null;
    }

    public final boolean isActivityInvalid()
    {
        return activity == null || activity.isFinishing();
    }

    public Activity getActivity()
    {
        return activity;
    }
}

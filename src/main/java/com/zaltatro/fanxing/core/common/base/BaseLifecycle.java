/*
 * Base for view-bound delegates. It holds the root view, the host activity and attached, paused
 * and hidden flags, which the lifecycle callbacks update. From construction until onDestroy it is
 * registered on the default EventBus. isInvalid and isPaused read those flags so subclasses can
 * skip work once the host finishes or pauses.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;
import com.zaltatro.shortvideo.common.event.CommonEvent;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

public class BaseLifecycle implements ActivityDelegate, LifecycleCallback
{
    protected View rootView;
    protected Activity activity;
    protected volatile boolean attached = false;
    protected volatile boolean paused = false;
    /**
     * Starts true, so isShowing() is false until onHiddenChanged(false) runs or a subclass clears
     * it.
     */
    protected boolean hidden = true;

    public BaseLifecycle(Activity activity)
    {
        this.activity = activity;
        // Registered in the constructor, so every instance stays registered until onDestroy,
        // including one built with a null activity.
        EventBus.getDefault().register(this);
        attached = true;
    }

    @Override
    public void attachView(View view)
    {
        this.rootView = view;
    }

    @Override
    public void detachView()
    {
        rootView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        this.hidden = hidden;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
        paused = false;
    }

    @Override
    public void onPause()
    {
        paused = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        // Cleared before unregistering, so isInvalid() already reports true during the rest of
        // teardown.
        attached = false;
        EventBus.getDefault().unregister(this);
        AppGlobal.postEvent(this);
    }

    @Override
    public void onVariationModeChanged(int variationMode)
    {

    }

    @Override
    public int getId()
    {
        return hashCode();
    }

    @Override
    public void onNotify()
    {

    }

    @Override
    public boolean isShowing()
    {
        return !hidden;
    }

    /**
     * Empty hook that greenrobot EventBus calls on the main thread for each posted CommonEvent;
     * subclasses override it to react.
     */
    public void onEventMainThread(CommonEvent event)
    {

    }

    public static Message obtainMessage(int what)
    {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtainMessageWithArgs(int what, int arg1, int arg2)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    public ImageLoader getImageLoader()
    {
        return AppGlobal.getImageLoader();
    }

    public Activity getActivity()
    {
        return activity;
    }

    public boolean isPaused()
    {
        // When the host is a BaseActivity, its paused state is used and the local flag set by
        // onResume/onPause is ignored.
        if (activity instanceof BaseActivity)
        {
            return ((BaseActivity) getActivity()).isPaused();
        } else
        {
            return paused;
        }
    }

    public boolean isInvalid()
    {
        return activity == null || activity.isFinishing() || !attached;
    }

    public View getRootView()
    {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int resId)
    {
        // A null parent gives null; the cast to the caller's type is unchecked, so a wrong type
        // shows up as ClassCastException at the assignment.
        return parent == null ? null : (T) parent.findViewById(resId);
    }
}

/*
 * A base support fragment that ties a PresenterList to the fragment lifecycle and listens on the
 * default EventBus while attached. Start, resume, pause and stop are passed to the list, and
 * trim-memory levels reach it both from TrimMemoryEvent posts and from direct calls. On destroy
 * the list gets a final destroy, is cleared and is dropped, so later calls find it null and do
 * nothing. MessageEvent posts become the onShow, onHide and onRelease hooks, but only while the
 * host is an AbsFragmentActivity that is not finishing.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;
import com.zaltatro.shortvideo.common.frame.impl.PresenterList;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

public class AbsFragment extends Fragment implements KeyListener {

    /**
     * 用于Fragment内子类操作和UI处理的Activity可能为空，若Activity为空，不走子类进行操作
     *
     ***/
    protected AbsFragmentActivity activity;

    /**
     * Created in onCreate and set to null in onDestroy; every use in this class checks for null
     * first.
     */
    private PresenterList helper;

    protected boolean viewCreated;

    /**
     * Set before super.onResume and super.onPause run, so code called from them already sees the
     * new state.
     */
    protected boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PresenterList();
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        if (act instanceof AbsFragmentActivity) {
            activity = (AbsFragmentActivity) act;
        }

        // Registered on attach and unregistered on detach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;

        EventBus.getDefault().unregister(this);
    }

    public void dispatchTrimMemory(int level) {
        if (helper != null) {
            helper.dispatchLevel(level);
        }
    }


    public void onEventMainThread(TrimMemoryEvent event) {
        if (event != null) {
            dispatchTrimMemory(event.level);
        }
    }

    public void onEventMainThread(MessageEvent event) {
        // Events are ignored when the host is not an AbsFragmentActivity or is finishing.
        // WHAT_REFRESH and WHAT_RECYCLE have no case and are dropped.
        if (event != null && !isActivityFinishing()) {
            switch (event.what) {
                case MessageEvent.WHAT_SHOW:
                    onShow();
                    break;
                case MessageEvent.WHAT_HIDE:
                    onHide();
                    break;
                case MessageEvent.WHAT_RELEASE:
                    onRelease();
                    break;
            }
        }
    }

    /**
     * Empty hooks for subclasses, called on the main thread from MessageEvent posts.
     */
    public void onShow() {

    }

    public void onHide() {

    }

    public void onRelease() {

    }

    protected final boolean isActivityFinishing() {
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (helper != null) {
            helper.dispatchStart();
        }
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        if (helper != null) {
            helper.dispatchResume();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
        if (helper != null) {
            helper.dispatchPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (helper != null) {
            helper.dispatchStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppGlobal.postEvent(this);
        if (helper != null) {
            helper.dispatchDestroy();
            // Presenters receive dispatchDestroy before they are cleared; setting the list to null
            // afterwards makes later trim-memory calls do nothing.
            helper.clearPresenters();
            helper = null;
        }
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public AbsFragmentActivity getAbsActivity() {
        return activity;
    }

    public PresenterList getFrameHelper() {
        return helper;
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the hint on unless it would make a fragment visible when it has no fragment
        // manager and is not already visible. For example, true before the fragment is added is
        // dropped, while false always goes through.
        if (getUserVisibleHint() || !isVisibleToUser || getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    public <T extends View> T findView(View rootview, int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, and a missing id returns null.
        return (T) rootview.findViewById(id);
    }

    public <T extends View> T findViewAndListen(View rootview, int id, View.OnClickListener listener) {
        // A missing id makes findView return null, and setOnClickListener then throws a
        // NullPointerException.
        T v = findView(rootview, id);
        v.setOnClickListener(listener);
        return v;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // The default does not consume keys, so the activity goes on to its next key listener.
        return false;
    }

    /**
     * Has an effect only after onAttach with an AbsFragmentActivity host; the activity holds this
     * fragment weakly and puts it first in line.
     */
    public void registerToActivity() {
        if (activity != null) {
            activity.addKeyListener(this);
        }
    }

    protected ImageLoader getImageLoader() {
        return AppGlobal.getImageLoader();
    }

    public static Message obtainMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }
}

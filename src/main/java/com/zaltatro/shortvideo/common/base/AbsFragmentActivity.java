/*
 * A base FragmentActivity that registers with AppGlobal and the default EventBus, drives a
 * PresenterList through its lifecycle, and gives key presses to registered listeners first. Key
 * listeners are held weakly, newest first, and removed once collected. For back, the activity then
 * pops the fragment back stack before the subclass intercept and the default handling. Windows
 * added through the PopupWindowHost methods are dismissed on destroy, and a separate list of
 * ActivityListeners is told about new intents.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.event.ActivityEvent;
import com.zaltatro.shortvideo.common.frame.impl.PresenterList;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AbsFragmentActivity extends FragmentActivity implements Handler.Callback, PopupWindowHost {

    /**
     * Windows still held at destroy are dismissed there; as a HashSet, it keeps each window only
     * once however often it is added.
     */
    private Set<Dismissible> safeWindows = new HashSet<>();

    protected boolean created = false;

    /**
     * Volatile so that other threads calling isPaused see the latest value.
     */
    protected volatile boolean paused = false;

    private PresenterList frameHelper;
    private ArrayList<WeakReference<KeyListener>> keyListeners = new ArrayList<>();
    /**
     * Created on the first addActivityListener call; adding, removing and the new-intent loop all
     * lock on this activity.
     */
    ArrayList<ActivityListener> listeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppGlobal.init(getApplicationContext());

        AppGlobal.onActivityAdded(this);

        super.onCreate(savedInstanceState);

        // Subclasses that make isEventSticky return true register as sticky, so the most recent
        // sticky events are delivered at once.
        if (isEventSticky()) {
            EventBus.getDefault().registerSticky(this);
        } else {
            EventBus.getDefault().register(this);
        }

        created = true;

        frameHelper = new PresenterList();
    }

    public boolean isEventSticky() {
        return false;
    }

    public void onEventMainThread(ActivityEvent event) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (frameHelper != null) {
            frameHelper.dispatchStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, unlike in AbsFragment, where it is set before.
        paused = false;

        if (frameHelper != null) {
            frameHelper.dispatchResume();
        }
        AppGlobal.onActivityAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (frameHelper != null) {
            frameHelper.dispatchPause();
        }
        AppGlobal.onActivityDetached(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to AppGlobal before normal dispatch; the return value comes only
        // from the default dispatch.
        AppGlobal.dispatchTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (frameHelper != null) {
            frameHelper.dispatchStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobal.onActivityRemoved(this);
        EventBus.getDefault().unregister(this);
        created = false;
        AppGlobal.postEvent(this);

        if (frameHelper != null) {
            frameHelper.dispatchDestroy();
            frameHelper.clearPresenters();
            frameHelper = null;
        }

        // An exception from any dismiss ends the loop, skipping the remaining windows and the
        // clear. It is caught and printed, so destroy still completes.
        try {
            for (Dismissible dismissible : safeWindows) {
                if (dismissible != null) {
                    dismissible.dismiss();
                }
            }
            safeWindows.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The image cache is cleared only on the first finish call; later calls made while already
        // finishing skip it.
        if (!isFinishing()) {
            AppGlobal.clearImageCache();
        }
        super.finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (frameHelper != null) {
            frameHelper.dispatchLevel(level);
        }
    }

    public PresenterList getFrameHelper() {
        return frameHelper;
    }

    public AbsFragmentActivity getSelf() {
        return this;
    }

    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T findViewAndListen(int id, View.OnClickListener listener) {
        T v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public <T extends View> T findViewIn(View root, int id) {
        return (T) root.findViewById(id);
    }

    public <T extends View> T findViewInAndListen(View root, int id, View.OnClickListener listener) {
        T v = findViewIn(root, id);
        v.setOnClickListener(listener);
        return v;
    }

    /**
     * Final, so subclasses handle keys through onKeyDownIntercept or key listeners. The order is
     * listeners, then a back-stack pop for BACK, then the intercept, then the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dispatchKeyToListeners(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // popBackStackImmediate can throw once state has been saved; the exception is
                // printed and handling falls through to the intercept.
                if (getSupportFragmentManager().popBackStackImmediate()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the activity is finished instead.
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    protected boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Asks listeners newest first until one returns true, removing entries whose referent was
     * collected as it goes. Listeners after the one that consumes the key are not visited, so
     * collected entries among them remain until a later pass.
     */
    private boolean dispatchKeyToListeners(int keyCode, KeyEvent event) {
        if (!keyListeners.isEmpty()) {
            boolean handled = false;
            Iterator<WeakReference<KeyListener>> iterator = keyListeners.iterator();

            while (iterator.hasNext()) {
                KeyListener listener = iterator.next().get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }

                handled = listener.onKey(keyCode, event);
                if (handled) {
                    break;
                }
            }

            return handled;
        }

        return false;
    }

    public void addKeyListener(KeyListener listener) {
        if (listener != null) {
            // Removing first prevents duplicates, so adding a listener again moves it to the
            // front. For example, adding A, then B, then A again gives the order A, B.
            removeKeyListener(listener);
            keyListeners.add(0, new WeakReference<>(listener));
        }
    }

    public void removeKeyListener(KeyListener listener) {
        Iterator<WeakReference<KeyListener>> iterator = keyListeners.iterator();

        while (iterator.hasNext()) {
            KeyListener l = iterator.next().get();

            // Compares by identity and also removes collected entries.
            if (l == null || l == listener) {
                iterator.remove();
            }
        }
    }

    public ImageLoader getImageLoader() {
        return AppGlobal.getImageLoader();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    protected boolean isFinishingOrDetached() {
        // getSelf returns this, so this reduces to isFinishing unless a subclass overrides
        // getSelf.
        return getSelf() == null || isFinishing();
    }

    /**
     * 添加生命周期监听回调
     *
     * @param listener {@link ActivityListener}
     */
    public void addActivityListener(ActivityListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ActivityListener>();
        }

        // Null listeners are ignored; duplicates are kept, each copy is called, and remove takes
        // out one copy per call.
        if (listener != null) {
            synchronized (this) {
                listeners.add(listener);
            }
        }
    }

    public void removeActivityListener(ActivityListener listener) {
        if (listeners != null && listener != null) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (listeners != null) {
            synchronized (this) {
                // Listeners must not add or remove listeners from onNewIntent. The lock is
                // reentrant, so the call would reach the list, and the ArrayList iterator would
                // then throw ConcurrentModificationException.
                for (ActivityListener listener : listeners) {
                    listener.onNewIntent(intent);
                }
            }
        }
    }

    @Override
    public void addSafeWindow(Dismissible dialog) {
        safeWindows.add(dialog);
    }

    @Override
    public void removeSafeWindow(Dismissible dialog) {
        safeWindows.remove(dialog);
    }

}

/*
 * Base for progress presenters, pairing a main-thread handler made in the constructor with a
 * worker handler on a HandlerThread started by the first getProgressHandler call. Both handlers
 * hold the presenter only weakly and pass each message to handleMainMessage or
 * handleWorkerMessage, which return false here for subclasses to override. onDestroy clears both
 * queues and quits the worker looper.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 进度条代理
 */
public class ProgressPresenter extends OpusPresenter {

    /**
     * Message codes for subclasses to use with the two handlers; nothing in this class acts on
     * them.
     */
    protected final int messageProgress = 0x63;
    protected final int messageStart = 0x64;
    protected final int messageStop = 0x67;
    protected final int messagePause = 0x6a;
    protected final int messageResume = 0x6b;
    protected final int messageSeek = 0x65;
    protected final int messageEnd = 0x66;
    protected MainHandler mainHandler;
    private Handler progressHandler;
    protected int pageIndex;

    public ProgressPresenter(Activity activity) {
        super(activity);
        mainHandler = new MainHandler(this);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the worker thread after the queue has been cleared.
            progressHandler.getLooper().quit();
        }
    }

    public boolean handleMainMessage(Message msg) {
        return false;
    }

    public boolean handleWorkerMessage(Message msg) {
        return false;
    }

    public Handler getProgressHandler() {
        // Starts the worker thread only once; later calls reuse the same handler.
        if (progressHandler == null) {
            HandlerThread handlerThread = new HandlerThread("Player_progress");
            handlerThread.start();
            progressHandler = new WorkerHandler(this, handlerThread.getLooper());
        }
        return progressHandler;
    }

    private static class WorkerHandler extends Handler {
        private WeakReference<ProgressPresenter> delegateRef;

        public WorkerHandler(ProgressPresenter delegate, Looper looper) {
            super(looper);
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            if (delegateRef != null) {
                ProgressPresenter delegate = delegateRef.get();
                if (delegate != null) {
                    boolean handled = delegate.handleWorkerMessage(msg);
                    // Messages the presenter does not handle fall back to Handler's default
                    // processing.
                    if (!handled) {
                        super.handleMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 设置UI的Handler
     */
    public static class MainHandler extends Handler {

        private final WeakReference<ProgressPresenter> delegateRef;

        /**
         * The no-argument Handler constructor binds to the creating thread's looper, so the
         * presenter must be built on a thread that has one, usually the main thread.
         */
        public MainHandler(ProgressPresenter delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressPresenter delegate = delegateRef.get();
            // The base handleMessage runs before the presenter's handler, and the boolean the
            // presenter returns is ignored.
            super.handleMessage(msg);
            if (delegate != null) {
                delegate.handleMainMessage(msg);
            }
        }
    }

}

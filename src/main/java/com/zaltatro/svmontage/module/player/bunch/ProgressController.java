/*
 * Base for controllers that work with playback progress through two handlers. The main handler is
 * made with the controller, bound to the constructing thread's looper, and passes messages to
 * handleMainMessage. The worker handler is made lazily on its own HandlerThread and passes
 * messages to handleWorkerMessage. Both hold the controller only through a weak reference, so
 * queued messages do not keep it reachable. onDestroy drops pending messages and quits the worker
 * looper.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * progress通用逻辑
 */
public class ProgressController extends BaseBunchController {

    /**
     * Message codes exposed to subclasses; the handlers here pass each message on without checking
     * its code.
     */
    protected final int MSG_PROGRESS = 1199;
    protected final int MSG_PLAY = 11102;
    protected final int MSG_PAUSE = 11103;
    protected final int MSG_SEEK = 11106;
    protected final int MSG_STOP = 11107;
    protected final int MSG_HEARTBEAT = 102;

    protected MainHandler mainHandler;
    private Handler progressHandler;


    public ProgressController(Activity activity) {
        super(activity);
        this.mainHandler = new MainHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            // Quitting ends the HandlerThread's loop; messages sent to this handler afterwards are
            // not handled.
            progressHandler.getLooper().quit();
        }
    }

    /**
     * 处理ui更新消息
     */
    public boolean handleMainMessage(Message msg) {
        return false;
    }

    /**
     * 处理计算消息
     */
    public boolean handleWorkerMessage(Message msg) {
        return false;
    }

    public static class MainHandler extends Handler {
        private final WeakReference<ProgressController> delegateRef;

        public MainHandler(ProgressController delegate) {
            this.delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressController delegate = delegateRef.get();
            super.handleMessage(msg);
            // If the controller has been collected, the message is dropped; the return value of
            // handleMainMessage is not used here.
            if (delegate != null) {
                delegate.handleMainMessage(msg);
            }
        }
    }

    public Handler getProgressHandler() {
        // The thread and handler are created on the first call; later calls return the same
        // handler.
        if (progressHandler == null) {
            HandlerThread workThread = new HandlerThread("Player_progress");
            workThread.start();
            progressHandler = new WorkerHandler(this, workThread.getLooper());
        }
        return progressHandler;
    }

    private class WorkerHandler extends Handler {
        private WeakReference<ProgressController> delegateRef;

        public WorkerHandler(ProgressController delegate, Looper looper) {
            super(looper);
            this.delegateRef = new WeakReference<>(delegate);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (delegateRef != null) {
                ProgressController delegate = delegateRef.get();
                if (delegate != null) {
                    boolean flag = delegate.handleWorkerMessage(msg);
                    // When the subclass returns false, Handler's default handleMessage runs
                    // instead.
                    if (!flag) {
                        super.handleMessage(msg);
                    }
                }
            }
        }
    }
}

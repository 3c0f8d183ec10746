/*
 * Process-wide singleton that serialises verification-code requests. Each startVerifyCode call
 * queues an observer. The first one found while no flow is active becomes currentObserver and
 * starts the flow, and later callers only wait in the list. Results come back through onEvent. A
 * failure is retried once; after that a toast is shown and every queued listener gets onCountdown.
 * A close with no scene mark instead drops all observers and finishes the live-room activities.
 * The observers list and currentObserver are guarded by lock. A weakly held hosting activity is
 * tracked by attach and detach.
 */
package com.zaltatro.fanxing.modul.verifycode.helper;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.common.shortvideo.helper.VerifyCodeHelper.VerifyCodeCallback;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.modul.verifycode.entity.EventVerifyCode;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VerifyCodeHelper implements com.zaltatro.common.shortvideo.helper.VerifyCodeHelper {
    /**
     * Guards observers and currentObserver together, so adding an observer and claiming the
     * current slot happen atomically.
     */
    private final Object lock = new Object();
    /**
     * Reset to 0 whenever a new flow starts, which allows exactly one retry per flow.
     */
    private int verifyFailCount;//验证失败的次数
    private WeakReference<Activity> activityRef;
    /**
     * Non-null means a flow is in progress. Its sceneMark also selects the failure path in
     * processVerifyFail.
     */
    private Observer currentObserver;
    private List<Observer> observers = new LinkedList<>();
    /**
     * Matched exactly against getClass().getName(), so subclasses of these classes do not match.
     */
    private Set<String> activityClassNames = new HashSet<>();

    private VerifyCodeHelper() {
        activityClassNames.add("com.zaltatro.fanxing.modul.kugoulive.concertroom.ConcertRoomActivity");
        activityClassNames.add("com.zaltatro.fanxing.modul.kugoulive.chatroom.KugouLiveChatRoomActivity");
        activityClassNames.add("com.zaltatro.fanxing.modul.liveroominone.ui.LiveRoomInOneActivity");
        activityClassNames.add("com.zaltatro.fanxing.core.modul.liveroom.pkroom.ui.PkLiveRoomActivity");
    }

    /**
     * The holder class is initialised on first call. JVM class initialisation makes that creation
     * happen once across threads.
     */
    public static VerifyCodeHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void attachActivity(Activity activity) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper attachVerifyCodeActivity activity:" + activity);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Acts only when the given activity is the same instance as the attached one. In that case all
     * observers are dropped without calling their listeners, and the flow ends.
     */
    public void detachActivity(Activity activity) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity input activity:" + activity);
        if (activityRef != null) {
            Activity currentActivity = activityRef.get();
            Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity current activity:" + currentActivity);
            if (currentActivity != null && activity == currentActivity) {
                takeAllObservers();
                clearActivity();
            }
        }
    }

    private void clearActivity() {
        activityRef = null;
    }

    @Override
    public void requestVerifyCode(String reqUrl, VerifyCodeCallback listener) {
        // Always uses scene id 99.
        startVerifyCode(99, reqUrl, listener);
    }

    /**
     * A null listener is ignored. Example: A calls first, then B calls while A's flow runs. Both
     * are queued, A stays current, and only A's call starts a request. B is notified together with
     * A on final failure. The request is started outside the lock.
     */
    public void startVerifyCode(int sceneId, String reqUrl, VerifyCodeCallback listener) {
        if (listener != null) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCode");
            Observer observer = createObserver(sceneId, reqUrl, listener);
            boolean isCurrentVerifyIng;
            synchronized (lock) {
                addObserver(observer);
                isCurrentVerifyIng = currentObserver != null;
                if (currentObserver == null) {
                    currentObserver = observer;
                }
            }
            if (!isCurrentVerifyIng) {
                verifyFailCount = 0;
                requestVerifyCodeJs();
            }
        }
    }

    private void addObserver(Observer observer) {
        observers.add(observer);
    }

    /**
     * Returns a copy and then empties the list. The only caller, takeAllObservers, holds lock
     * around it.
     */
    private List<Observer> takeObservers() {
        List<Observer> result = new LinkedList<>();
        result.addAll(observers);
        clearObservers();
        return result;
    }

    private void clearObservers() {
        observers.clear();
    }

    private Observer createObserver(int sceneId, String reqUrl, VerifyCodeCallback listener) {
        Observer observer = new Observer();
        observer.sceneId = sceneId;
        observer.sceneMark = getSceneMark(reqUrl);
        observer.listener = listener;
        return observer;
    }

    /**
     * Returns only the path part of the URI, without scheme, host or query. A string that cannot
     * be parsed, including null, yields a null mark after the stack trace is printed.
     */
    private String getSceneMark(String reqUrl) {
        String sceneMark = null;
        try {
            URI uri = new URI(reqUrl);
            sceneMark = uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VerifyCodeTest", "VerifyCodeHelper getSceneMark requestUrl:" + reqUrl + "  sceneMark:" + sceneMark);
        return sceneMark;
    }

    /**
     * Does nothing when no flow is active.
     */
    private void requestVerifyCodeJs() {
        if (!checkProgramException()) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper requestVerifyCodeJsUrl");
            startApm();
        }
    }

    private void startVerifyCheck(String verifyTicket) {
        if (!checkProgramException()) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCheck");
        }
    }

    /**
     * Ignored when no flow is active. PASSED reads the ticket from a ThirdVerifyInfo payload.
     * CLOSED maps to step 2 with error 4. FAILED, and any other value, maps to step 2 with error
     * 2.
     */
    public void onEvent(EventVerifyCode verifyCode) {
        if (!checkProgramException()) {
            clearActivity();
            if (verifyCode != null) {
                Log.d("VerifyCodeTest", "VerifyCodeHelper onEvent verifyCode.eventWhat:" + verifyCode.eventWhat);
                if (EventVerifyCode.PASSED == verifyCode.eventWhat) {
                    String verifyTicket = ((ThirdVerifyInfo) verifyCode.eventObj).ticket;
                    startVerifyCheck(verifyTicket);
                } else if (EventVerifyCode.CLOSED == verifyCode.eventWhat) {
                    processVerifyFail(2, 4);
                } else if (EventVerifyCode.FAILED == verifyCode.eventWhat) {
                    processVerifyFail(2, 2);
                } else {
                    processVerifyFail(2, 2);
                }
            }
        }
    }

    /**
     * An unlocked read is followed by a recheck under lock. Returning true means no flow is
     * active; any leftover observers are cleared and the caller must stop.
     */
    private boolean checkProgramException() {
        if (currentObserver == null) {
            synchronized (lock) {
                if (currentObserver == null) {
                    Log.d("VerifyCodeTest", "VerifyCodeHelper checkProgramIsException is true, will removeAllObserver");
                    clearObservers();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the current observer has no scene mark, step 2 with error 4 drops everyone silently and
     * finishes the live-room activities. Step 3 restarts without counting. Otherwise the count
     * rises. Example: the first CLOSED takes the count from 0 to 1 and retries. The second takes
     * it to 2, shows the step-2 toast and calls onCountdown(2, 4) on each listener.
     */
    private void processVerifyFail(int step, int errorCode) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper processVerifyFail step:" + step + "  errorCode:" + errorCode);
        reportStep(step);
        //step：1 获取验证码JS失败，2 界面失败，3 请求接口失败
        if (currentObserver != null) {
            if (currentObserver.sceneMark == null) {
                if (step == 2) {
                    if (errorCode == 4) {
                        takeAllObservers();
                        finishSocketActivities();
                        return;
                    }
                } else if (step == 3) {
                    requestVerifyCodeJs();
                    return;
                }
            }
        }

        verifyFailCount++;
        if (verifyFailCount <= 1 && currentObserver != null) {
            requestVerifyCodeJs();
        } else {
            showErrorToast(step);
            // Ends the flow before the callbacks, so a listener that calls startVerifyCode from
            // onCountdown starts a fresh flow.
            List<Observer> observers = takeAllObservers();
            if (observers != null && !observers.isEmpty()) {
                for (final Observer observer : observers) {
                    if (observer.listener != null) {
                        observer.listener.onCountdown(step, errorCode);
                    }
                }
            }
        }
    }

    /**
     * Any step other than 1, 2 or 3 falls back to the generic unknown-error text.
     */
    private void showErrorToast(int step) {
        String information = "验证码未知错误";
        if (step == 1) {
            information = "验证码获取JS错误";
        } else if (step == 2) {
            information = "验证码界面错误";
        } else if (step == 3) {
            information = "验证码接口错误";
        }
        ToastUtils.showToast(AppGlobal.getContext(), information);
    }

    private void finishSocketActivities() {
        List<WeakReference<Activity>> allActivities = AppGlobal.getActivityStack();
        if (allActivities != null && !allActivities.isEmpty()) {
            // Iterates over a copy of the activity stack. Entries whose activity has been
            // collected are skipped.
            List<WeakReference<Activity>> tempActivities = new ArrayList<>();
            tempActivities.addAll(allActivities);
            //收集第一个直播间类页面及其之后的所有页面，再倒序关闭
            List<Activity> socketActivities = null;
            for (final WeakReference<Activity> activityRef : tempActivities) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Logger.log("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove activity:" + activity.getClass().getName());
                    // Once the first listed class is found, every later live activity is collected
                    // whatever its class.
                    if (activityClassNames.contains(activity.getClass().getName()) || socketActivities != null) {
                        if (socketActivities == null) {
                            socketActivities = new ArrayList<>();
                        }
                        socketActivities.add(activity);
                    }
                }
            }
            if (socketActivities != null && !socketActivities.isEmpty()) {
                // The last collected activity is finished first.
                for (int i = socketActivities.size() - 1; i >= 0; i--) {
                    Activity activity = socketActivities.get(i);
                    Logger.log("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove " +
                            "activity:" + activity.getClass().getName() + "  finish!");
                    activity.finish();
                }
            }

        }
    }

    /**
     * Atomically takes every queued observer and clears currentObserver. After this,
     * checkProgramException reports that no flow is active.
     */
    private List<Observer> takeAllObservers() {
        synchronized (lock) {
            List<Observer> observers = takeObservers();
            currentObserver = null;
            return observers;
        }
    }

    private void reportStep(int step) {

    }

    private static class InstanceHolder {
        private static final VerifyCodeHelper instance = new VerifyCodeHelper();
    }

    private void startApm() {
        Log.d("VerifyCodeTest", "VerifyCodeHelper startApm");
    }

    /**
     * Sent by one caller. sceneMark is the request path used to choose the failure handling, and
     * listener receives onCountdown.
     */
    private static class Observer {
        int sceneId;
        String sceneMark;
        VerifyCodeCallback listener;
    }
}

/*
 * Tracks which badge keys are shown in one process-wide BadgeManager, and posts a ConfigEvent on
 * the default EventBus whenever a key is really added or removed. While enabled, a main-looper
 * handler re-runs scheduleCheck every 30 seconds. Each run asks HasNewFocusProtocol for new follow
 * content and may set the sv_focus and update_sv_main_rect keys. The login, logout, enable,
 * restart and release calls turn the shared enabled flag on or off, which starts or stops that
 * loop. Other keys come from message center state, version numbers, and per-user dates saved in
 * preferences.
 */
package com.zaltatro.fanxing.badge.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.badge.event.ConfigEvent;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.modul.me.support.MessageCache;
import com.zaltatro.fanxing.shortvideo.protocol.HasNewFocusProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 红点管理。<br/>
 * 使用方式：
 * <ol>
 * <li>在eventbus中注册相关config，在事件回调中操作相关红点内容</li>
 * <li>在相关红点业务中调用{@link BadgeManager#addKey(String)}和
 * {@link BadgeManager#removeKey(String)}</li>修改内容
 * </ol>
 */
public class BadgeManager {
    /**
     * Keys whose badge is currently on. A key is either present or absent and carries no count, so
     * adding it twice has the same effect as adding it once.
     */
    private HashSet<String> activeKeys = new HashSet<String>();
    private BadgeHandler handler;
    /**
     * Created on the first fetch and reused by every later poll.
     */
    private HasNewFocusProtocol focusRequest;
    /**
     * While true, onVersionChange leaves the update key as it is; onLogin resets it to false.
     */
    private boolean updateBlocked = false;
    /**
     * Gates the polling loop: scheduleCheck returns at once while this is false, so clearing it
     * stops the loop at the next tick.
     */
    private boolean enabled = false;
    /**
     * While false, updateMessageCenter removes message_center whatever argument it gets.
     */
    private boolean visible = true;
    /**
     * Baseline follow count for update_sv_main_rect. It is stored only while it is zero or below,
     * so it keeps the first nonzero count until resetCount.
     */
    private int lastCount = 0;

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first loads this class,
     * and class initialization runs only once.
     */
    private static class SingletonHolder {
        private static final BadgeManager INSTANCE = new BadgeManager();
    }

    public static BadgeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BadgeManager() {
    }

    /**
     * Posts an event only when the key was absent, so repeated calls with one key send a single
     * event.
     */
    public void addKey(String config) {
        if (!activeKeys.contains(config)) {
            activeKeys.add(config);
            EventBus.getDefault().post(new ConfigEvent(config));
        }
    }

    /**
     * Mirrors addKey: removing a key that is not set posts nothing.
     */
    public void removeKey(String config) {
        if (activeKeys.contains(config)) {
            activeKeys.remove(config);
            EventBus.getDefault().post(new ConfigEvent(config));
        }
    }

    /**
     * Zeroing the baseline lets the next successful fetch store its count as the new one.
     */
    public void resetCount() {
        lastCount = 0;
    }

    public boolean containsKey(String config) {
        return activeKeys.contains(config);
    }

    /**
     * Each call re-arms one 30-second message whose handler calls this method again, which forms
     * the polling loop. Removing any pending message first keeps at most one tick queued. The
     * fetch is skipped only while both follow keys are set, because it can add nothing more then.
     */
    private void scheduleCheck(Context context) {
        if (!enabled) {
            return;
        }

        // release sets the handler to null, so the next start builds a fresh one here.
        if (handler == null) {
            handler = new BadgeHandler(this);
        }

        if (handler.hasMessages(BadgeHandler.MSG_VIDEO_FOCUS)) {
            handler.removeMessages(BadgeHandler.MSG_VIDEO_FOCUS);
        }
        handler.sendEmptyMessageDelayed(
                BadgeHandler.MSG_VIDEO_FOCUS, 30 * 1000);

        if (!containsKey("sv_focus") || !containsKey("update_sv_main_rect")) {
            fetchCount(context);
        }
    }

    private void fetchCount(Context context) {
        if (focusRequest == null) {
            focusRequest = new HasNewFocusProtocol(context);
        }

        focusRequest.checkHasNew(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String result) {
                boolean isShow = false;
                int count = 0;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        count = json.optInt("count", 0);
                        boolean hasNew = json.optBoolean("hasNew", false);
                        // A badge needs both hasNew true and a positive count. Missing fields fall
                        // back to false and 0, and JSON that fails to parse leaves count at 0.
                        if (hasNew && count > 0) {
                            isShow = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isShow) {
                    addKey("sv_focus");
                    // Example: lastCount 0 and a reply with count 3 add both keys, then store 3. A
                    // later reply of 5 adds update_sv_main_rect again since 5 > 3, while lastCount
                    // stays 3.
                    if (count > lastCount) {
                        addKey("update_sv_main_rect");
                    }
                }
                if (lastCount <= 0) {
                    lastCount = count;
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors are routed to onFail, which does nothing, so keys and lastCount
                // stay as they were.
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer code, String msg) {
            }
        });
    }

    /**
     * Clears updateBlocked, then starts polling only for a logged-in user when it is not already
     * enabled. The message center and point-garden badges are refreshed either way, and each of
     * them checks login itself.
     */
    public void onLogin(Context context) {
        Context applicationContext = context.getApplicationContext();
        updateBlocked = false;
        if (UserSession.isLoggedIn() && !enabled) {
            enabled = true;
            scheduleCheck(applicationContext);
        }
        updateMessageCenter(true);
        refreshPointGarden();
    }

    /**
     * Drops the pending tick and the handler; keys that are already set remain set.
     */
    public void release(Context context) {
        if (handler != null) {
            handler.removeMessages(BadgeHandler.MSG_VIDEO_FOCUS);
        }
        handler = null;
        enabled = false;
    }

    /**
     * Example: local 10 with remote 12 sets update; a remote of 10 or lower removes it.
     */
    public void onVersionChange(int localVersion, int versionCode) {
        if (updateBlocked) return;
        if (versionCode > localVersion) {
            addKey("update");
        } else {
            removeKey("update");
        }
    }

    /**
     * Turns polling on without checking login, unlike onLogin and restart.
     */
    public void enable(Context context) {
        enabled = true;
        scheduleCheck(context.getApplicationContext());
        updateMessageCenter(true);

    }

    /**
     * Removes both follow keys and stops the loop by dropping its pending tick; the handler object
     * is kept for the next start.
     */
    public void onLogout(Context context) {
        updateMessageCenter(false);
        removeKey("sv_focus");
        removeKey("update_sv_main_rect");
        enabled = false;
        if (handler != null) {
            handler.removeMessages(BadgeHandler.MSG_VIDEO_FOCUS);
        }
        MessageCache.getInstance().clearMessages();
    }

    public void refresh() {
        clearFocus(false);
    }

    public void clearFocus(boolean enable) {
        if (enable) {
            removeKey("sv_focus");
        }
    }

    /**
     * Takes its context from AppGlobal, so callers need not pass one.
     */
    public void restart() {
        if (UserSession.isLoggedIn()) {
            enabled = true;
            scheduleCheck(AppGlobal.getApplication());
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateMessageCenter(visible);
    }

    /**
     * When enable and visible are both true, the key mirrors MsgCenterManager's flag for a
     * logged-in user. In every other case the flag is cleared along with the key, so the red point
     * stays off after hiding or logout.
     */
    public void updateMessageCenter(boolean enable) {
        if (enable && visible) {
            if (UserSession.isLoggedIn() && MsgCenterManager.isRedPointShown()) {
                addKey("message_center");
            } else {
                removeKey("message_center");
            }
        } else {
            MsgCenterManager.setRedPointShown(false);
            removeKey("message_center");
        }
    }

    /**
     * Posts to the main looper and holds the manager only through a weak reference; messages
     * arriving after that reference is cleared are ignored.
     */
    static class BadgeHandler extends Handler {

        static final int MSG_VIDEO_FOCUS = 1002;
        private WeakReference<BadgeManager> managerRef;

        public BadgeHandler(BadgeManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<BadgeManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BadgeManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case MSG_VIDEO_FOCUS:
                    // Re-entering scheduleCheck re-arms the next tick, keeping the loop alive
                    // while enabled stays true.
                    manager.scheduleCheck(AppGlobal.getApplication());
                    break;
            }

        }

    }
    /**
     * 记录当前日期，如2018-7-2
     */
    public void saveGardenDate() {
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. The date is stored unpadded as
        // year-month-day under a key ending in the session user id, so each account keeps its own
        // date.
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        //记录当前时间信息在sp
        String dataStr = year + "-" + month + "-" + day;
        final String prefKey = "enter_point_garden_date_" + UserSession.getKugouId();
        PreferenceUtil.putString(prefKey, dataStr);
    }

    /**
     * 判断当前日期是否已晚于记录的日期（按年、月、日比较）
     *
     * @return true 已晚于记录日期或没有记录 FALSE 仍是记录当天
     */
    public boolean isGardenExpired() {
        boolean over24Hour = false;
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        //对比sp保存的预览时间
        final String prefKey = "enter_point_garden_date_" + UserSession.getKugouId();
        // Reads the value saveGardenDate writes; an empty string means nothing has been stored
        // yet.
        final String previewData = PreferenceUtil.getString(prefKey, "");
        //没有记录就视为已过期
        if (TextUtils.isEmpty(previewData)) {
            over24Hour = true;
        } else {
            // The stored value is split on '-' into year, month and day, and any part that fails
            // to parse becomes 0. Example: if all three parts equal today's, the result is false;
            // one day later the day part is greater, so it becomes true.
            String[] dataStr = previewData.split("-");
            int previewYear = StringUtils.parseIntOr(dataStr[0], 0);
            int previewMonth = StringUtils.parseIntOr(dataStr[1], 0);
            int previewDay = StringUtils.parseIntOr(dataStr[2], 0);
            if (year > previewYear || month > previewMonth || day > previewDay) {

                over24Hour = true;
            }
        }

        return over24Hour;

    }


    /**
     * 记录当前日期，并移除point_garden红点
     */
    public void saveOpusDate() {
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        //记录当前时间信息在sp
        String dataStr = year + "-" + month + "-" + day;
        final String prefKey = "enter_mine_opus_date_" + UserSession.getKugouId();
        PreferenceUtil.putString(prefKey, dataStr);
        // After this save, isOpusExpired returns false for the rest of the day, so
        // refreshPointGarden keeps point_garden off until the date changes.
        removeKey("point_garden");

    }

    /**
     * 判断当前日期是否已晚于记录的日期（按年、月、日比较）
     *
     * @return true 已晚于记录日期或没有记录 FALSE 仍是记录当天
     */
    public boolean isOpusExpired() {
        boolean over24Hour = false;
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DAY_OF_MONTH);
        //对比sp保存的预览时间
        final String prefKey = "enter_mine_opus_date_" + UserSession.getKugouId();
        // Uses the same comparison as isGardenExpired, but on the date saveOpusDate writes;
        // refreshPointGarden relies on this one.
        final String previewData = PreferenceUtil.getString(prefKey, "");
        //没有记录就视为已过期
        if (TextUtils.isEmpty(previewData)) {
            over24Hour = true;
        } else {
            String[] dataStr = previewData.split("-");
            int previewYear = StringUtils.parseIntOr(dataStr[0], 0);
            int previewMonth = StringUtils.parseIntOr(dataStr[1], 0);
            int previewDay = StringUtils.parseIntOr(dataStr[2], 0);
            if (year > previewYear || month > previewMonth || day > previewDay) {

                over24Hour = true;
            }
        }

        return over24Hour;

    }

    /**
     * 刷新当前积分入口可见性
     */
    public void refreshPointGarden() {
        boolean isLogin = UserSession.isLoggedIn();

        // Remote config switch; when it is absent the default false keeps the badge off.
        boolean configOn = DKConfigHelper.getBoolean("integralConf_warnedFlagEnable", false);

        boolean over24Hour = isOpusExpired();


        if (isLogin && configOn && over24Hour) {
            addKey("point_garden");

        } else {
            removeKey("point_garden");
        }
    }
}

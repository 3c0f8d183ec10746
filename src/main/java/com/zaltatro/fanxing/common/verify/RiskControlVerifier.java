/*
 * Runs a second risk-control check by opening a web verification page and reporting the outcome to
 * a caller's callback. wash records the request URL, event id and callback, reports the open and
 * launches the page. The page's result arrives through EventBus as an H5WashedStatusEvent and is
 * routed to handleSucceed or handleFailed, which call the callback, report by URL and reset state;
 * finishVerify ends a pending check as a failure. One shared instance holds this state, along with
 * timestamps for five-second "recent" checks and a static flag for a passed login-related check.
 */
package com.zaltatro.fanxing.common.verify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.verify.event.H5WashedStatusEvent;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger2;

import de.greenrobot.event.EventBus;

/**
 * 风控二次验证辅助类
 */
public class RiskControlVerifier {
    private String verifyEventId = null;
    private VerifyCallback callback = null;
    /**
     * True between a started wash and its result or finishVerify, and used to drop duplicate wash
     * calls for the same event id.
     */
    private boolean verifying = false;
    private String verifyUrl = null;
    private String verifyFrom = null;
    /**
     * A value of -1 means never; isWashedRecently and isSucceedRecently compare these timestamps
     * against the current time.
     */
    private long lastWashTime = -1;
    private long lastSucceedTime = -1;
    /**
     * Set to false at the start of each wash and to true only when a login or mobile-code URL
     * passes. Being static, it can be read without the instance.
     */
    public static boolean verified = false;

    /**
     * The instance is created on the first getInstance call, and class initialization guarantees
     * this happens once.
     */
    private static final class SingletonHolder {
        private static final RiskControlVerifier INSTANCE = new RiskControlVerifier();
    }

    public static RiskControlVerifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RiskControlVerifier() {
        // The single instance registers once and stays registered, so it receives every
        // H5WashedStatusEvent for the life of the process.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void wash(String verifyUrl, String verifyEventId, VerifyCallback callback) {
        // A repeat call for the event id already in progress is ignored, so the page is not opened
        // twice. A different id replaces the pending request.
        if (verifying && this.verifyEventId.equals(verifyEventId))
            return;

        if (Logger2.isLogEnabled())
            Logger2.debug("RCVRCVHelper", "wash: eid = " + verifyEventId + " kgid: " + UserSession.getKugouId());

        // With an empty id no page opens and the passed callback is not stored, so handleFailed
        // reaches only a callback still held from an earlier wash, if any.
        if (TextUtils.isEmpty(verifyEventId)) {
            handleFailed();
        } else {
            // Clears any pending request first, so an older callback is dropped without being
            // called.
            reset();
            verified = false;
            this.verifyUrl = verifyUrl;
            this.verifyFrom = "risk_control_verify";
            // login, verify-code and follow requests use the old mid
            if (this.verifyUrl.contains("login_by_pwd") || this.verifyUrl.contains("login_by_openplat")
                    || this.verifyUrl.contains("login_by_verifycode") || this.verifyUrl.contains("login_by_token") || this.verifyUrl.contains("send_mobile_code")) {
                this.verifyFrom = "risk_control_use_old_mid";
            }
            if (this.verifyUrl.contains("doFollow")) {
                this.verifyFrom = "risk_control_use_old_mid";
            }
            verifying = true;
            this.verifyEventId = verifyEventId;
            this.callback = callback;
            // This call must follow the verifyUrl assignment, because reportOpen chooses its
            // statistics keys from substrings of that URL.
            reportOpen();
            openVerifyPage(verifyEventId, verifyFrom);
        }
    }

    public void finishVerify() {
        // Only a pending check counts. Ending it here stamps the wash time and gives the caller
        // onFailed, the same as a failed page result.
        if (verifying) {
            this.verifying = false;
            lastWashTime = System.currentTimeMillis();
            handleFailed();
        }
    }

    public static void openVerifyPage(String verifyEventId, String from){
        // The event id goes into the page path. The flags hide the extra button and block going
        // back, and the page opens over the current top activity with the source tag passed as
        // key_from.
        String url = "https://h5.zaltatro.com/apps/verify/dist/#/index/" + verifyEventId + "/duanku";
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        bundle.putBoolean("show_more_button", false);
        bundle.putBoolean("can_go_back", false);
        bundle.putBoolean("KEY_IS_CANCEL_ACCOUNT", true);
        bundle.putString("key_from", from);
        ActivityRouter.getInstance().openWithExtras(AppGlobal.getTopActivity(), "BrowserActivity", bundle);
    }

    /**
     * 验证失败
     */
    private void handleFailed() {
        boolean callbackNull = callback == null;
        if (Logger2.isLogEnabled())
            Logger2.debug("RCVRCVHelper", "washFailed: callback is null?" + (callbackNull ? "Y" : "N"));
        // With no callback, nothing is reported and the state is not reset.
        if (callbackNull)
            return;
        // The order is callback, then report, then reset, because the report reads verifyUrl and
        // reset clears it.
        callback.onFailed();
        reportFail();
        reset();
    }

    /**
     * 验证通过
     */
    private void handleSucceed(String token) {
        boolean callbackNull = callback == null;
        if (Logger2.isLogEnabled())
            Logger2.debug("RCVRCVHelper", "washSucceed: callback is null?" + (callbackNull ? "Y" : "N"));
        if (callbackNull)
            return;
        callback.onSucceed(token);
        reportSuccess();
        reset();
    }

    /**
     * verifyFrom and both timestamps are left unchanged.
     */
    private void reset() {
        this.verifyUrl = null;
        this.verifyEventId = null;
        this.callback = null;
        this.verifying = false;
    }

    public boolean isVerifying() {
        return verifying;
    }

    public boolean isWashedRecently() {
        // The window is 5000 ms, so a stamp at time t gives true up to t+4999. With the initial -1
        // the difference is huge, so the result is false.
        long deltaTime = System.currentTimeMillis() - lastWashTime;
        return deltaTime < 5 * 1000;
    }

    public boolean isSucceedRecently(){
        long deltaTime = System.currentTimeMillis() - lastSucceedTime;
        return deltaTime < 5 * 1000;
    }

    private void reportOpen() {
        if (!TextUtils.isEmpty(verifyUrl)) {
            // The checks are independent, so a URL matching several paths reports each one. The
            // comment key carries a second value of 1, 2 or 3 for the add, reply and like URLs.
            if (verifyUrl.contains("/chuanchuan/lv/publish")) {
                StatisticsReporter.report("dk_wholeverity_bunch_h5_open", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/video/save/v2")) {
                StatisticsReporter.report("dk_wholeverity_shortvideo_h5_open", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/checkIn/doCheckIn")) {
                StatisticsReporter.report("dk_wholeverity_integral_h5_open", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("commentsv2/addcomment")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_open", String.valueOf(UserSession.getKugouId()),String.valueOf(1));
            }
            if (verifyUrl.contains("commentsv2/reply")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_open", String.valueOf(UserSession.getKugouId()),String.valueOf(2));
            }
            if (verifyUrl.contains("/like/handlelike")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_open", String.valueOf(UserSession.getKugouId()),String.valueOf(3));
            }
            if (this.verifyUrl.contains("login_by_pwd") || this.verifyUrl.contains("login_by_openplat") || this.verifyUrl.contains("login_by_verifycode") || this.verifyUrl.contains("login_by_token") || this.verifyUrl.contains("send_mobile_code")) {
                StatisticsReporter.report("dk_wholeverity_login_h5_open", String.valueOf(UserSession.getKugouId()));
            }
        }
    }

    private void reportFail() {
        if (!TextUtils.isEmpty(verifyUrl)) {
            if (verifyUrl.contains("/chuanchuan/lv/publish")) {
                StatisticsReporter.report("dk_wholeverity_bunch_h5_fail", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/video/save/v2")) {
                StatisticsReporter.report("dk_wholeverity_shortvideo_h5_fail", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/checkIn/doCheckIn")) {
                StatisticsReporter.report("dk_wholeverity_integral_h5_fail", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("commentsv2/addcomment")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_fail", String.valueOf(UserSession.getKugouId()),String.valueOf(1));
            }
            if (verifyUrl.contains("commentsv2/reply")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_fail", String.valueOf(UserSession.getKugouId()),String.valueOf(2));
            }
            if (verifyUrl.contains("/like/handlelike")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_fail", String.valueOf(UserSession.getKugouId()),String.valueOf(3));
            }
        }
    }

    private void reportSuccess() {
        if (!TextUtils.isEmpty(verifyUrl)) {
            if (verifyUrl.contains("/chuanchuan/lv/publish")) {
                StatisticsReporter.report("dk_wholeverity_bunch_h5_success", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/video/save/v2")) {
                StatisticsReporter.report("dk_wholeverity_shortvideo_h5_success", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("/checkIn/doCheckIn")) {
                StatisticsReporter.report("dk_wholeverity_integral_h5_success", String.valueOf(UserSession.getKugouId()));
            }
            if (verifyUrl.contains("commentsv2/addcomment")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_success", String.valueOf(UserSession.getKugouId()),String.valueOf(1));
            }
            if (verifyUrl.contains("commentsv2/reply")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_success", String.valueOf(UserSession.getKugouId()),String.valueOf(2));
            }
            if (verifyUrl.contains("/like/handlelike")) {
                StatisticsReporter.report("dk_wholeverity_comment_h5_success", String.valueOf(UserSession.getKugouId()),String.valueOf(3));
            }
            // Only this success branch sets verified, and only for the login and mobile-code
            // paths. No statistics are sent for those paths here.
            if (this.verifyUrl.contains("login_by_pwd") || this.verifyUrl.contains("login_by_openplat") || this.verifyUrl.contains("login_by_verifycode") || this.verifyUrl.contains("login_by_token") || this.verifyUrl.contains("send_mobile_code")) {
                verified = true;
            }
        }
    }

    public void onEventMainThread(H5WashedStatusEvent event) {
        if (Logger2.isLogEnabled())
            Logger2.info("RCV RCVHelper onEventMainThread: RcvH5WashedStatusEvent: " + event.toString());

        // Both outcomes stamp the wash time, but only success stamps lastSucceedTime. An event
        // that arrives with no pending callback only updates these times.
        lastWashTime = System.currentTimeMillis();
        if (event.success) {
            lastSucceedTime = System.currentTimeMillis();
            handleSucceed(event.token);
        } else {
            handleFailed();
        }
    }

    public interface VerifyCallback {
        void onFailed();

        void onSucceed(String token);
    }

    /**
     * Matches only the publish, video save and check-in paths. It does not match the comment, like
     * or login paths that the report methods also check.
     */
    public static boolean isVerifyUrl(String url){
        return url.contains("/chuanchuan/lv/publish") || url.contains("/video/save/v2") || url.contains("/checkIn/doCheckIn");
    }
}

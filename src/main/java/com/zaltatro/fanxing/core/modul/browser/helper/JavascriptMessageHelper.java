package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page-to-app bridge of the in-app browser. A page sends
 * {"cmd": n, "jsonStr": {...}, "callback": "fn"} (through prompt() or a fanxing2://send.message/?
 * link); the app answers by calling window.fn(result) in the page.
 * <ul>
 * <li>1 close the page</li>
 * <li>2 log in: opens login (request 100) unless logged in; the callback gets the user (see 3)</li>
 * <li>3 user: callback {"isLogin":0/1,"kugouId","userId","nickName","token"}</li>
 * <li>6 title: jsonStr {"title"}</li>
 * <li>7 share dialog, 8 share at once, 13 screenshot share, 14 share a remote image (jsonStr: the
 * share data); the share result goes to the callback as {"status": 1 ok / 0 cancelled / -1 failed}
 * </li>
 * <li>100 verification result: jsonStr {"verified": true/false, "verifyData"}; the page closes</li>
 * <li>200 open an app page: jsonStr as for PageRouter.openJson (after login when "needLogin")</li>
 * <li>800 ask for a video: the result comes later through sendCommand800Result</li>
 * </ul>
 */
public class JavascriptMessageHelper {

    public static final int CMD_CLOSE = 1;
    public static final int CMD_LOGIN = 2;
    public static final int CMD_USER_INFO = 3;
    public static final int CMD_TITLE = 6;
    public static final int CMD_SHARE_DIALOG = 7;
    public static final int CMD_SHARE = 8;
    public static final int CMD_SHARE_SCREENSHOT = 13;
    public static final int CMD_SHARE_IMAGE = 14;
    public static final int CMD_VERIFY_RESULT = 100;
    public static final int CMD_OPEN_PAGE = 200;
    public static final int CMD_VIDEO = 800;

    private final BrowserController controller;
    private final boolean cancelAccountPage;
    private final String from;

    private String loginCallback;
    private String shareCallback;
    private String videoCallback;
    private JSONObject pendingPage;
    private boolean verified;
    private String verifyData;

    public JavascriptMessageHelper(BrowserController controller, boolean cancelAccountPage, String from) {
        this.controller = controller;
        this.cancelAccountPage = cancelAccountPage;
        this.from = from;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getVerifyData() {
        return verifyData;
    }

    public boolean isCancelAccountPage() {
        return cancelAccountPage;
    }

    /** A message from the page (see the class comment); bad JSON is logged and dropped. */
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Logger.warn("BROWSER", "bad page message: " + message);
            return;
        }
        int cmd = json.optInt("cmd", -1);
        JSONObject data = json.optJSONObject("jsonStr");
        if (data == null) {
            String text = json.optString("jsonStr", "");
            try {
                data = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                data = new JSONObject();
            }
        }
        String callback = json.optString("callback", "");
        Activity activity = controller.getActivity();
        switch (cmd) {
            case CMD_CLOSE:
                if (activity != null) {
                    activity.finish();
                }
                break;
            case CMD_LOGIN:
                loginCallback = callback;
                if (UserSession.isLoggedIn()) {
                    resendLoginCallback();
                } else if (activity != null) {
                    PageRouter.startLoginForActivity(activity, 100);
                }
                break;
            case CMD_USER_INFO:
                runCallback(callback, userJson().toString());
                break;
            case CMD_TITLE:
                send(CMD_TITLE, data.optString("title", ""));
                break;
            case CMD_SHARE_DIALOG:
            case CMD_SHARE:
            case CMD_SHARE_SCREENSHOT:
            case CMD_SHARE_IMAGE:
                shareCallback = callback;
                send(cmd, data);
                break;
            case CMD_VERIFY_RESULT:
                verified = data.optBoolean("verified", data.optInt("verified", 0) == 1);
                verifyData = data.optString("verifyData", "");
                if (activity != null) {
                    activity.finish();
                }
                break;
            case CMD_OPEN_PAGE:
                if (data.optBoolean("needLogin", false) && !UserSession.isLoggedIn() && activity != null) {
                    pendingPage = data;
                    PageRouter.startLoginForActivity(activity, 200);
                } else if (activity != null) {
                    PageRouter.openJson(activity, data.toString());
                }
                break;
            case CMD_VIDEO:
                videoCallback = callback;
                break;
            default:
                Logger.warn("BROWSER", "unknown page command " + cmd);
                break;
        }
    }

    private JSONObject userJson() {
        JSONObject user = new JSONObject();
        try {
            boolean login = UserSession.isLoggedIn();
            user.put("isLogin", login ? 1 : 0);
            if (login) {
                user.put("kugouId", UserSession.getKugouId());
                user.put("userId", UserSession.getUserId());
                user.put("nickName", UserSession.getNickname());
                user.put("token", UserSession.getToken());
            }
        } catch (JSONException ignored) {
        }
        return user;
    }

    private void send(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        controller.sendMessage(msg);
    }

    /** Calls window.callback(arg) in the page (through message 4). */
    private void runCallback(String callback, String arg) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        send(4, callback + "(" + (arg == null ? "" : arg) + ")");
    }

    /** After the login screen: tells the page who is logged in now. */
    public void resendLoginCallback() {
        if (!TextUtils.isEmpty(loginCallback)) {
            runCallback(loginCallback, userJson().toString());
        }
    }

    /** After the login screen: opens the page that waited for the login. */
    public void launchPage(Activity activity) {
        if (pendingPage != null && UserSession.isLoggedIn()) {
            PageRouter.openJson(activity, pendingPage.toString());
        }
        pendingPage = null;
    }

    /** The share asked by the page ended: 1 ok, 0 cancelled, -1 failed. */
    public void sendCallbackResultCode(int code) {
        if (!TextUtils.isEmpty(shareCallback)) {
            runCallback(shareCallback, "{\"status\":" + code + "}");
        }
    }

    /** The video the page asked for (command 800). */
    public void sendCommand800Result(String data) {
        if (!TextUtils.isEmpty(videoCallback)) {
            runCallback(videoCallback, JSONObject.quote(data == null ? "" : data));
        }
    }

    public void onActivityResultForward(int requestCode, int resultCode, Intent data) {
        Logger.debug("BROWSER", "activity result " + requestCode + "/" + resultCode);
    }

    /** Forgets the page's pending callbacks (the page is closing). */
    public void closeAllSockets() {
        loginCallback = null;
        shareCallback = null;
        videoCallback = null;
        pendingPage = null;
    }

    /**
     * A message from a fanxing2:// link outside a browser helper: only app pages (command 200)
     * can be opened this way.
     */
    public static void handleUrlMessage(Context context, boolean fromApp, String pageUrl, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            if (json.optInt("cmd", -1) == CMD_OPEN_PAGE) {
                JSONObject data = json.optJSONObject("jsonStr");
                PageRouter.openJson(context, data == null ? json.optString("jsonStr", "") : data.toString());
            } else {
                Logger.debug("BROWSER", "url message from " + pageUrl + " ignored: " + message);
            }
        } catch (JSONException e) {
            Logger.warn("BROWSER", "bad url message: " + message);
        }
    }

    public WebView getWebView() {
        return controller.getWebView();
    }
}

/*
 * Static entry points that carry a user through the login session: each login method first checks
 * the network, then hands its arguments to a login object and the caller's callback. The session
 * is marked in UserSession and the account record is kept encrypted in the default
 * SharedPreferences, so getUserData can rebuild it on a later start. logout undoes that state in a
 * fixed order. A third-party profile sync downloads an avatar, uploads it and updates nickname and
 * avatar. Password change, bind-status lookup and a main-thread handler share the same session
 * state.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.GenderCode;
import com.zaltatro.fanxing.core.modul.user.login.AccountLogin;
import com.zaltatro.fanxing.core.modul.user.login.FxAccountLogin;
import com.zaltatro.fanxing.core.modul.user.login.KugouLogin;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.modul.user.login.ThirdPartyLogin;
import com.zaltatro.fanxing.core.modul.user.login.TokenLogin;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.core.protocol.account.ChangePasswordApi;
import com.zaltatro.fanxing.core.protocol.account.UserProfileUpdateRequest;
import com.zaltatro.fanxing.core.protocol.photo.PhotoUploadProtocol;
import com.zaltatro.fanxing.core.stats.StatsDispatcher;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.CryptoUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {
    /**
     * Save, read and remove all address the stored record through this one key, which is computed
     * once when the class loads; the preference name on disk is the encrypted form, not the plain
     * text.
     */
    private static final String accountInfoKey = CryptoUtils.encrypt("user_account_info");

    /**
     * The session is set before the bind-status query, which sends the same id and token and later
     * writes its result into UserSession; the application context is used because the reply can
     * arrive after the caller is gone.
     */
    public static void onLogin(long kugouId, String kugouToken){
        UserSession.setLogin(kugouId, kugouToken);
        fetchBindMobileStatus(AppGlobal.getApplication(), kugouId, kugouToken);
    }

    /**
     * A call when nobody is logged in returns at once, so calling it twice is harmless.
     */
    public static void logout(Context context){
        if(!UserSession.isLoggedIn()){
            return;
        }
        UserSession.getKugouId();
        AccessTokenKeeper.clear(context);
        // The id is read from the session here, ahead of UserSession.clear() on the next line.
        StatsDispatcher.onUidExit(context, UserSession.getKugouId());
        UserSession.clear();
        // With the record gone, getUserData returns null, so a later start has no stored id and
        // token to log in with.
        removeAccountInfo(context);

        // Event code 260 is posted with a null payload on the default EventBus, so subscribers
        // must not expect data in it.
        MessageEvent event = new MessageEvent(260, null);
        EventBus.getDefault().post(event);
        UserInfoManager.getInstance().logout();
        // The record entry's state and configuration were the user's own: the next user asks for theirs.
        PublishManager.getInstance().resetState();
        BadgeManager.getInstance().refreshPointGarden();
    }

    /**
     * The default preferences file is shared with the rest of the app; only the accountInfoKey
     * entry is touched here.
     */
    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Bound to the main looper, so it can be created safely when the class loads on any thread;
     * runOnMainThread posts through it.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void removeAccountInfo(Context context){
        SharedPreferences pref = getPreferences(context);
        pref.edit().remove(accountInfoKey).apply();
    }

    /**
     * The JSON text is encrypted whole and replaces any earlier record; apply() updates memory at
     * once and writes to disk in the background.
     */
    public static void saveAccountInfo(Context context, JSONObject json){
        // Nothing to save keeps the stored entry as it is.
        if (json == null) {
            return;
        }
        String content = json.toString();
        content = CryptoUtils.encrypt(content);
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(accountInfoKey, content).apply();
    }

    /**
     * A token record has is_kugou_token true and no account or password, so getUserData skips
     * those two fields and returns empty strings for them.
     */
    public static void saveTokenAccountInfo(Context context, long kugouUid, String kugouToken){
        JSONObject json = new JSONObject();
        try {
            json.put("thirdparty", false);
            json.put("is_kugou_token", true);
            json.put("kugou_user_id", kugouUid);
            json.put("kugou_token", kugouToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveAccountInfo(context, json);
    }

    /**
     * Returns null when there is no entry, when decryption or parsing throws, or when the id or
     * token is unusable. Example:
     * {"thirdparty":false,"is_kugou_token":true,"kugou_user_id":42,"kugou_token":"t"} gives
     * UserData(42, "t", "", "").
     */
    public static UserData getUserData(Context context){
        UserData userData = null;
        SharedPreferences pref = getPreferences(context);
        String content = pref.getString(accountInfoKey, null);
        if(!TextUtils.isEmpty(content)){
            try {
                byte[] datas = CryptoUtils.decrypt(content);
                // The decrypted bytes are read with the platform default charset, which is UTF-8
                // on Android.
                content = new String(datas);
                JSONObject jsonObject = new JSONObject(content);
                boolean isThirdPartyLogin = jsonObject.optBoolean("thirdparty", false);
                boolean isKugouTokenLogin = jsonObject.optBoolean("is_kugou_token", false);
                // optLong gives 0 for a missing id and optString gives an empty string for a
                // missing token; both then fail the check below.
                long kugouUid = jsonObject.optLong("kugou_user_id");
                String kugouToken = jsonObject.optString("kugou_token");
                String password = "";
                String account = "";
                // Only a plain account record must carry account and password; getString throws if
                // either is missing, and the catch then leaves the result null even when id and
                // token are valid.
                if(!isThirdPartyLogin && !isKugouTokenLogin){
                    account = jsonObject.getString("account");
                    password = jsonObject.getString("password");
                }

                if(kugouUid>0 && !TextUtils.isEmpty(kugouToken)){
                    userData = new UserData(kugouUid, kugouToken, account, password);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userData;
    }

    public static void loginWithJson(Context ctx, long kugouId, String kugouJson, String kugouAppId, LoginCallback callback){
        // With no network the callback's onNotLoggedIn runs on the calling thread before this
        // returns, and no request is made.
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        // The builder order matters: onLoginSuccess attaches the callback before login() starts
        // the request.
        new KugouLogin(ctx,
                kugouId,
                kugouJson,
                kugouAppId)
                .onLoginSuccess(callback)
                .login();
    }

    public static void loginWithPassword(Context ctx,
                                         String account,
                                         String md5_password,
                                         String verifycode,
                                         String verifykey,
                                         LoginCallback callback){
        // The password is passed on unchanged; no hashing happens here.
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        new AccountLogin(ctx,
                account,
                md5_password,
                verifycode,
                verifykey)
                .onLoginSuccess(callback)
                .login();
    }

    public static void loginWithMobile(Context ctx,
                                       String account,
                                       String md5_password,
                                       String verifyCode,
                                       String verifyKey,
                                       String mobile,
                                       String mobileCode,
                                       LoginCallback callback){
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        // The seven-argument AccountLogin sends the mobile and its code together with the password
        // login.
        new AccountLogin(ctx,
                account,
                md5_password,
                verifyCode,
                verifyKey,
                mobile,
                mobileCode)
                .onLoginSuccess(callback)
                .login();
    }

    public static void loginWithThirdParty(Context ctx,
                                           int partnerid,
                                           String openid,
                                           String access_token,
                                           String unionid,
                                           boolean isBound,
                                           LoginCallback callback){
        // Same network gate as the other login paths.
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        new ThirdPartyLogin(ctx,
                partnerid,
                openid,
                access_token)
                .onLoginSuccess(callback)
                .login();
    }

    /**
     * Logs in with account and password and binds the phone in the same request (the mobile and
     * its SMS code go with the password), for an account that must bind a phone to log in.
     */
    public static void bindPhoneAndLogin(Context ctx,
                                         String account,
                                         String md5Password,
                                         String verifyCode,
                                         String verifyKey,
                                         String mobile,
                                         String mobileCode,
                                         LoginCallback callback){
        loginWithMobile(ctx, account, md5Password, verifyCode, verifyKey, mobile, mobileCode, callback);
    }

    /**
     * Logs in with the account data another app handed over (json and app id), as loginWithJson;
     * the entry screen reaches it under this name.
     */
    public static void changePassword(Context ctx, long kugouId, String kugouJson, String kugouAppId, LoginCallback callback){
        loginWithJson(ctx, kugouId, kugouJson, kugouAppId, callback);
    }

    /** Auto-login with a stored kugou id and token (see loginWithToken). */
    public static void loginWithKugouToken(Context ctx, long kugouId, String kugouToken, LoginCallback callback){
        loginWithToken(ctx, kugouId, kugouToken, callback);
    }

    /**
     * 通过用户id和token登录
     * @param ctx
     * @param kugouId
     * @param kugouToken
     * @param callback
     */
    public static void loginWithToken(Context ctx,
                                      long kugouId,
                                      String kugouToken,
                                      LoginCallback callback){
        // Same network gate as the other login paths; loginWithKugouToken reaches this method
        // unchanged.
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        new TokenLogin(ctx,
                kugouId,
                kugouToken)
                .onLoginSuccess(callback)
                .login();
    }

    /**
     * 通过验证码登录
     * @param ctx
     * @param mobile
     * @param code
     * @param newDeviceVerify
     * @param kugouId
     * @param callback
     */
    public static void loginWithMobileCode(Context ctx,
                                           String mobile,
                                           String code,
                                           boolean newDeviceVerify,
                                           long kugouId,
                                           LoginCallback callback){
        if(!isNetworkAvailableOrNotify(callback, true)){
            return;
        }
        // newDeviceVerify and kugouId go to PhoneLogin as given.
        new PhoneLogin(ctx, mobile, code, newDeviceVerify, kugouId)
                .onLoginSuccess(callback)
                .login();
    }

    /**
     * 上传第三方账号资料到云图
     * @param context
     * @param partnerid
     */
    public static void syncThirdPartyProfile(final Context context, int partnerid){
        // Each of the three partner ids reads its own cached nickname and avatar-URL keys; any
        // other id leaves both null and the method returns at the check below.
        String nickname = null, userImgUrl = null;
        if(partnerid == 1){
            // QQ
            nickname = (String) SpUtils.get(context, "KEY_QQ_NICKNAME", null);
            userImgUrl = (String) SpUtils.get(context, "KEY_QQ_HEAD_IMG_URL", null);
        }else if(partnerid == 3){
            // 新浪微博
            nickname = (String) SpUtils.get(context, "KEY_SINA_NICKNAME", null);
            userImgUrl = (String) SpUtils.get(context, "KEY_SINA_HEAD_IMG_URL", null);
        }else if(partnerid == 36){
            // 微信
            nickname = (String) SpUtils.get(context, "KEY_WEIXIN_NICKNAME", null);
            userImgUrl = (String) SpUtils.get(context, "KEY_WEIXIN_HEAD_IMG_URL", null);
        }
        // Both values are needed; if either is missing or empty, nothing is downloaded or updated.
        if(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(userImgUrl)){
            return;
        }

        downloadAndUploadAvatar(context, userImgUrl, nickname);
    }

    /**
     * 下载网络头像并上传至云图，更新用户头像及昵称
     * @param context
     * @param imgUrl
     * @param nickname
     */
    private static void downloadAndUploadAvatar(final Context context, final String imgUrl, final String nickname){
        // The avatar is fetched as raw bytes; on success it is typed from the response header,
        // uploaded, and then used in two profile updates.
        HttpRequests.get(imgUrl, new BinaryHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                String imgType = null;
                // Only the first Content-Type header is examined, because break ends the loop
                // whether or not it matched. Parameters after the media type, such as
                // "; charset=binary", are ignored; any other type leaves imgType null.
                for(Header h : headers){
                    if(!"Content-Type".equalsIgnoreCase(h.getName())){
                        continue;
                    }
                    String type = h.getValue();
                    if(type != null && type.indexOf(';') >= 0){
                        type = type.substring(0, type.indexOf(';')).trim();
                    }
                    // Comparisons ignore case, so "IMAGE/JPEG" also gives "jpeg".
                    if("image/jpeg".equalsIgnoreCase(type)){
                        imgType = "jpeg";
                    }else if("image/gif".equalsIgnoreCase(type)) {
                        imgType = "gif";
                    }else if("image/png".equalsIgnoreCase(type)) {
                        imgType = "png";
                    }else if("image/bmp".equalsIgnoreCase(type)) {
                        imgType = "bmp";
                    }
                    break;
                }

                // With no recognised image type the bytes are dropped without a log entry.
                if(imgType != null){
                    // The type string goes with the bytes into the "fxuserlogo" upload.
                    new PhotoUploadProtocol(context).uploadBytes("fxuserlogo", imgType, binaryData, new PhotoUploadProtocol.UploadCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                String filename = data.getString("filename");
                                // Example: a returned filename "abc.png" gives the avatar path
                                // "/v2/fxuserlogo/abc.png".
                                String newHeaderImgUrl = "/v2/fxuserlogo/"+filename;

                                UserProfileUpdateRequest avatarRequest = new UserProfileUpdateRequest(context);
                                // Avatar and nickname go as two independent requests, one with an
                                // empty nickname and one with an empty URL; each success refreshes
                                // user info, so a refresh can run twice and in either order.
                                avatarRequest.updateProfile("", newHeaderImgUrl, null, null, new BaseProtocol.ProtocolCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // With a null callback, ensureLoggedIn only refreshes, and
                                        // does nothing if the session has ended meanwhile.
                                        UserHelper.ensureLoggedIn(context, null);
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        Logger.d("UserHelper", "UpdateUserInfo 3thParty onNetworkError ");
                                    }

                                    @Override
                                    public void onFail(Integer errorCode, String errorMessage) {
                                        Logger.d("UserHelper", "UpdateUserInfo 3thParty onFail errorCode="+errorCode+"errorMessage="+errorMessage);
                                    }
                                });

                                // Sent without waiting for the avatar request, so neither update
                                // depends on the other's result.
                                UserProfileUpdateRequest nicknameRequest = new UserProfileUpdateRequest(context);
                                nicknameRequest.updateProfile(nickname, "", null, null, new BaseProtocol.ProtocolCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        UserHelper.ensureLoggedIn(context, null);
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        Logger.d("UserHelper", "UpdateUserInfo 3thParty onNetworkError ");
                                    }

                                    @Override
                                    public void onFail(Integer errorCode, String errorMessage) {
                                        Logger.d("UserHelper", "UpdateUserInfo 3thParty onFail errorCode="+errorCode+"errorMessage="+errorMessage);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Upload failures are only logged; the profile stays unchanged.
                            Logger.d("UserHelper", "CloudPictureUpload onFail:"+errorCode+errorMessage);
                        }

                        @Override
                        public void onUnavailable() {
                            Logger.d("UserHelper", "CloudPictureUpload onNetworkError ");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Download failures are only logged; no upload or update follows.
                Logger.d("UserHelper", "Download 3th Party user header image onFailure, statusCode="+statusCode+"error="+error.getMessage());
            }
        });
    }

    /**
     * Registration goes straight to FxAccountLogin, which gets the same success callback as the
     * login paths.
     */
    public static void register(Context ctx,
                                String mobile,
                                String mobileCode,
                                String md5_password,
                                String nickname,
                                int gender,
                                LoginCallback callback){
        boolean isChecked = true;
        // gender 1 gives GenderCode(true); any other value, such as 0 or 2, gives
        // GenderCode(false).
        new FxAccountLogin(ctx, isChecked, mobile, md5_password, nickname, new GenderCode(gender==1), mobileCode)
                .onLoginSuccess(callback)
                .login();
    }

    public static void notifyPartnerUser(Context context, int partnerid, long kugouId){
    }

    /**
     * Carries a message, a numeric code and a string code, as ensureLoggedIn fills them.
     */
    public interface LoginErrorCallback {
        void onError(String errorMsg, int code, String ecode);
    }

    /**
     * A logged-in session only triggers a user-info refresh and never calls the callback; a
     * logged-out one only reports through the callback.
     */
    public static void ensureLoggedIn(Context context, final LoginErrorCallback callback){
        if(UserSession.isLoggedIn()) {
            UserInfoManager.getInstance().refresh();
        } else {
            if(callback != null){
                // The literal message and both codes are passed as they stand.
                callback.onError("未登录", 600099, "E6");
            }
        }
    }

    /**
     * 通过oldPwd，newPwd申请更改密码的接口.
     */
    public static void changePassword(Context context, long kugouId, String md5OriginPassword, String md5NewPassword, final PasswordCallback callback){
        // On success the session and stored record are cleared before the caller hears of it, so
        // the callback already sees a logged-out state.
        ChangePasswordApi.ChangePasswordCallback cbk = new ChangePasswordApi.ChangePasswordCallback() {
            @Override
            public void onSuccess() {
                UserHelper.logout(context);
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure leaves the session and stored record untouched; a null callback makes
                // both outcomes silent.
                if(callback != null){
                    callback.onFail(message);
                }
            }
        };
        // The id and both password values go to the server as given.
        new ChangePasswordApi(context).changePassword(kugouId, md5OriginPassword, md5NewPassword, cbk);
    }

    /**
     * 查询手机号码绑定状态
     * @param context
     * @param kugouId
     * @param kugouToken
     */
    public static void fetchBindMobileStatus(Context context, long kugouId, String kugouToken){
        // The request runs even if the session changes meanwhile; the reply writes the status
        // regardless.
        new BindPhoneProtocol(context).requestBindStatus(kugouId, kugouToken, new BindPhoneProtocol.BindPhoneCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                 // Only an exact 1 sets status 1; any other value, including a missing field
                 // (optInt gives 0), sets 0.
                 if(jsonObject.optInt("bindmobile") == 1){
                    UserSession.setBindStatus(1);
                }else{
                    UserSession.setBindStatus(0);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * @return AppGlobal.isNetworkAvailable()为true时返回true;
     * 否则通知回调并返回false
     */
    private static boolean isNetworkAvailableOrNotify(final LoginCallback callback, boolean asyncResponse){
        // Returns false without network whether or not a callback exists; the callback is only
        // notified when it is non-null.
        if(!AppGlobal.isNetworkAvailable()){
            if(callback!=null){
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotLoggedIn();
                    }
                };
                // true runs onNotLoggedIn right away on the caller's thread; false queues it on
                // the main thread to run later. Every caller in this class passes true.
                if(asyncResponse){
                    action.run();
                }else {
                    runOnMainThread(action);
                }
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * post() queues the runnable behind messages already waiting on the main looper, so it never
     * runs before this returns.
     */
    private static void runOnMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }

    /**
     * changePassword reports through this interface, and it may be given null.
     */
    public interface PasswordCallback {
        /** The password was changed (the session has been ended already). */
        void onSuccess();
        /** Change failed; message is the server's text, may be empty. */
        void onFail(String message);
    }
}

/*
 * Checks in the background whether one-tap login through another installed app is possible, then
 * reports the answer on the main thread. doInBackground calls checkQuickLogin, which reads an auth
 * JSON either from an encrypted file on external storage or from the other app's shared
 * preferences. It hands that JSON to onLoginDataReceived, and sets canQuickLogin only if the
 * callback accepts the data and some activity handles the quick-login URI. onPostExecute then
 * passes canQuickLogin to onQuickLoginChecked. The activity and callback are held weakly, so the
 * task keeps neither alive; if either is gone, the check stops or no result is delivered.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.util.CipherUtils;
import com.zaltatro.shortvideo.common.util.CodecUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.NumberUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class KgQuickLoginTask extends AsyncTask<Integer, Void, Integer> {
    /**
     * Written on the background thread and read in onPostExecute; it stays false on every early
     * return.
     */
    private boolean canQuickLogin;//是否可以授权，如果为true则显示按钮

    /**
     * Package whose metadata, context and shared preferences the check reads.
     */
    private String packageName = "com.zaltatro.android";

    private WeakReference<Activity> activityRef;
    private WeakReference<LoginCheckCallback> callbackRef;

    public KgQuickLoginTask(Activity activity, LoginCheckCallback callback) {
        this.activityRef = new WeakReference(activity);
        this.callbackRef = new WeakReference(callback);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return runLoginCheck(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyCallback(result);
    }

    private void checkQuickLogin() {
        Activity activity = activityRef.get();
        // Bails out if the activity was collected or is closing, leaving canQuickLogin false.
        if (activity == null || activity.isFinishing())
            return;
        if (!ScreenUtils.isExternalStorageAvailable(activity.getApplicationContext())) {
            return;
        }
        String authJson = null;
        String curVersion = ScreenUtils.getPackageMetaData(activity, packageName, "quick_login_version");
        int version = NumberUtils.toInt(curVersion);
        // Metadata version 3 or higher reads only the encrypted file. Lower versions try shared
        // preferences first and fall back to the file when that yields nothing.
        if (version >= 3) {
            authJson = readEncryptedLoginJson();
        } else {
            authJson = readSharedPrefLoginJson(activity);
            if (TextUtils.isEmpty(authJson)) {
                authJson = readEncryptedLoginJson();
            }
        }

        Logger.log("pxfd-kugou fast login", "file json empty = " + TextUtils.isEmpty(authJson));
        LoginCheckCallback callback = callbackRef.get();
        // onLoginDataReceived runs here on the background thread, before onQuickLoginChecked runs
        // on the main thread.
        if (callback != null && !TextUtils.isEmpty(authJson) && callback.onLoginDataReceived(authJson)) {
            //判断是否可以拉起一键登录页面
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kugou://start.quicklogin"));
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // Quick login is offered only if some activity can resolve the quick-login URI.
            if (!list.isEmpty()) {
                canQuickLogin = true;
            }
        }
    }

    private String readEncryptedLoginJson() {
        String authJson = "";
        try {
            String md5 = Md5Utils.md5("YOUR_QUICK_LOGIN_KEY_SEED");
            // The digest is split in two: characters 0 to 15 become the key and characters 16 to
            // 31 the IV.
            if (!TextUtils.isEmpty(md5) && md5.length() >= 32) {
                String pass = md5.substring(0, 16);
                String iv = md5.substring(16, 32);
                String encodeJson = FileUtils2.readText(Environment.getExternalStorageDirectory().toString() + "/kugou/quicklogin/" + "quicklogin", "UTF-8");//读取文件
                if (!TextUtils.isEmpty(encodeJson)) {
                    byte[] bs = CodecUtils.decode(encodeJson);
                    authJson = CipherUtils.decrypt(bs, "utf-8", pass, iv);//拿到json
                }
            } else {
                // Returns null when the digest is shorter than 32 characters, and an empty string
                // when the file is empty or an exception is thrown before decryption finishes.
                authJson = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return authJson;
    }

    private String readSharedPrefLoginJson(Context context) {
        String authJson = "";
        try {
            // Opens the other package's context to read its preferences. Any failure, such as the
            // package not being installed, is caught and an empty string is returned.
            Context packageCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences xxxx = packageCtx.getSharedPreferences("fanxing", Context.MODE_MULTI_PROCESS);
            String encodeStr = xxxx.getString("fanxing", "");
            if (!TextUtils.isEmpty(encodeStr)) {
                //解码
                byte[] buffers = Base64.decode(encodeStr, Base64.DEFAULT);
                // The decoded bytes become a string in the platform default charset.
                authJson = new String(buffers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authJson;
    }

    /**
     * The Integer result is ignored; only canQuickLogin is reported.
     */
    protected void notifyCallback(Integer integer) {
        LoginCheckCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onQuickLoginChecked(canQuickLogin);
        }
    }

    /**
     * 检测回调接口
     */
    public interface LoginCheckCallback {

        /**
         * 接收到登录数据
         *
         * @param data 登录数据
         * @return true 可以登录，否则不能登录
         */
        boolean onLoginDataReceived(String data);

        /**
         * 一键登录检测完成
         *
         * @param canLogin true 可以登录
         */
        void onQuickLoginChecked(boolean canLogin);
    }

    /**
     * Always returns null, so onPostExecute receives null.
     */
    protected Integer runLoginCheck(Integer... params) {
        checkQuickLogin();
        return null;
    }
}

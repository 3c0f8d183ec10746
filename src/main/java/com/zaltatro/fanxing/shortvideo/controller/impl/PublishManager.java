/*
 * Keeps one shared holder of the recording entrance's state and its configuration, and answers
 * queries by delegating to those two objects. isRecordable and isFullyEnabled combine state and
 * config into one decision, and resetState clears both. Several methods under other names forward
 * to requestState, requestConfig, getConfigInt or showForbiddenDialog without adding behaviour.
 * showForbiddenDialog builds a confirm dialog whose text comes from the config, with a built-in
 * fallback.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceConfig;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceState;
import com.zaltatro.shortvideoapp.R;

public class PublishManager {
    /**
     * volatile makes a fully built instance visible to other threads once it is assigned, which
     * the double-checked locking in getInstance depends on.
     */
    private static volatile PublishManager instance = null;
    private EntranceState entranceState = new EntranceState();
    private EntranceConfig entranceConfig = new EntranceConfig();

    private PublishManager() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner one, under the class lock,
     * stops two racing threads from each creating an instance.
     */
    public static PublishManager getInstance() {
        if (instance == null) {
            synchronized (PublishManager.class) {
                if (instance == null) {
                    instance = new PublishManager();
                }
            }
        }

        return instance;
    }

    public EntranceConfig getEntranceConfig() {
        return entranceConfig;
    }

    //状态接口

    public boolean isStateLoaded() {
        return entranceState.isLoaded();
    }

    /**
     * Recordable only counts after the state has loaded, so an unloaded state reads as not
     * recordable.
     */
    public boolean isRecordable() {
        return isStateLoaded() && entranceState.isRecordable();
    }

    public boolean isEntranceOpen() {
        return entranceState.isEntranceOpen();
    }

    /**
     * 判断入口的最终统一接口
     *
     * @return
     */
    public boolean isFullyEnabled() {
        // When the entrance is closed, being recordable is enough. When it is open, a
        // configuration must also have been received and the config limit must be set.
        return isRecordable() && ((isEntranceOpen() && hasConfig() && isLimitedByConfig()) || !isEntranceOpen());
    }

    //配置接口

    public boolean isLimitedByConfig() {
        return entranceConfig.isLimited();
    }

    public boolean isForbiddenByConfig() {
        return entranceConfig.isForbidden();
    }

    public boolean isConfigReady() {
        return entranceConfig.isReady();
    }

    /**
     * 通过key获取配置，未配置时返回默认值
     *
     * @param key     配置key
     * @param content 默认值
     * @return
     */
    public int getConfigInt(String key, int content) {
        return entranceConfig.getInt(key, content);
    }

    public boolean hasConfig() {
        return entranceConfig.hasConfig();
    }

    public void requestState(Context context, Callback callBack) {
        entranceState.request(context, callBack);
    }

    public boolean isStateReady() {
        return entranceState.isReady();
    }

    public boolean isStateOpen() {
        return entranceState.isOpen();
    }

    public boolean isStateActive() {
        return entranceState.isActive();
    }

    public void requestConfigIfNeeded(Context context) {
        // Once a configuration has been received no request is made. The request is sent with no callback.
        if (!getInstance().hasConfig()) {
            requestConfig(context, null);
        }
    }

    public void requestConfig(Context context, Callback callback) {
        entranceConfig.request(context, callback);
    }

    public void clearConfig() {
        entranceConfig.clear();
    }

    /**
     * 清空状态
     */
    public void resetState() {
        // Unlike clearConfig, resets the state as well as the configuration.
        entranceState.reset();
        entranceConfig.clear();
    }

    public void showForbiddenDialog(Activity activity) {
        String msgString = "你的账号因违规次数较多，近期将无法拍摄视频，请严格遵守平台的规则，感谢你的配合。";
        // The configured message under key "alter" replaces the built-in text; a null or empty
        // value falls back to it.
        String string = entranceConfig.getString("alter", msgString);

        if (TextUtils.isEmpty(string)) string = msgString;

        // Both confirm and cancel only dismiss the dialog.
        Dialog dialog = DialogUtils.showConfirmDialog(activity, "禁止拍摄", string, "确定", false, true, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        //调整消息文本的上边距
        if (dialog != null) {
            // The message view is looked up through the dialog and adjusted only when it is found.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            try {
                if (textView != null) {
                    // The cast assumes FrameLayout layout params. A different type throws
                    // ClassCastException, which is caught and printed so the dialog still shows.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.fx_common_10dp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The same calls under the names the screens use.

    /**
     * The user's record state has been received.
     */
    public boolean isPublishReady() {
        return isStateLoaded();
    }

    /**
     * requestAuth, requestEntry and loadEntranceState below all request the entrance state with
     * the given callback.
     */
    public void requestAuth(Context context, Callback callback) {
        requestState(context, callback);
    }

    public void requestEntry(Context context, Callback callback) {
        requestState(context, callback);
    }

    public void loadEntranceState(Context context, Callback callback) {
        requestState(context, callback);
    }

    /**
     * requestInit, initEntrance, loadEntranceConfig and checkEntrance all request the
     * configuration even when one has already been received; requestConfigIfNeeded is the guarded
     * form.
     */
    public void requestInit(Context context, Callback callback) {
        requestConfig(context, callback);
    }

    public void initEntrance(Context context, Callback callback) {
        requestConfig(context, callback);
    }

    public void loadEntranceConfig(Context context, Callback callback) {
        requestConfig(context, callback);
    }

    public void checkEntrance(Context context, Callback callback) {
        requestConfig(context, callback);
    }

    public int getInt(String key, int defValue) {
        return getConfigInt(key, defValue);
    }

    /**
     * Returns the same config object as getEntranceConfig.
     */
    public EntranceConfig getSettings() {
        return entranceConfig;
    }

    /**
     * The configuration forbids recording for this user: the entrance shows why instead.
     */
    public boolean shouldShowEntrance() {
        return hasConfig() && isForbiddenByConfig();
    }

    /**
     * startEntrance, showEntranceGuide, openEditor, prompt and showForbidden all show the
     * forbidden dialog and nothing else.
     */
    public void startEntrance(Activity activity) {
        showForbiddenDialog(activity);
    }

    public void showEntranceGuide(Activity activity) {
        showForbiddenDialog(activity);
    }

    public void openEditor(Activity activity) {
        showForbiddenDialog(activity);
    }

    public void prompt(Activity activity) {
        showForbiddenDialog(activity);
    }

    public void showForbidden(Activity activity) {
        showForbiddenDialog(activity);
    }

    /**
     * Passed through to the state and config requests; requestConfigIfNeeded passes null.
     */
    public interface Callback {
        void onComplete();
    }
}

/*
 * Asks the server whether a newer app build exists and reacts according to three flags: loading
 * dialog, toast and update dialog. A loading dialog can be shown first and is dismissed in each
 * callback. On success the JSON reply is compared with the current app version. A newer version
 * builds an AppUpdate, may open the update dialog, and always notifies the badge manager. Network
 * errors and failures only dismiss the dialog and, if allowed, show a toast.
 */
package com.zaltatro.fanxing.modul.me.support;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.fanxing.core.protocol.upgrade.UpgradeRequest;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONObject;

public class UpdateHelper {

    /**
     * Silent check: no loading dialog, no toast and no update dialog, so only the badge manager
     * learns of a newer version.
     */
    public static void checkUpdate(final Context context) {
        checkUpdate(context, false, false, false);
    }

    /**
     * 检测更新
     */
    public static void checkUpdate(final Context context, final boolean isShowLoadingDialog, final boolean isShowToast) {
        // Same as the full form with the update dialog enabled.
        checkUpdate(context, isShowLoadingDialog, isShowToast, true);
    }

    public static void checkUpdate(final Context context, final boolean isShowLoadingDialog, final boolean isShowToast, final boolean isShowUpdateDialog) {
        // Captured as final so each anonymous callback can dismiss the same dialog.
        final Dialog dialogCopy;

        if (isShowLoadingDialog) {
            dialogCopy = DialogUtils.showLoadingDialog(context, "正在检查更新...");
        } else {
            dialogCopy = null;
        }

        Logger.debug("UpdateHelper", "checkUpdate");

        UpgradeRequest cUpgrade = new UpgradeRequest(context);
        cUpgrade.checkUpgrade(AppGlobal.getScreenDensity(), new BaseProtocol.ProtocolCallback() {

            @Override
            public void onSuccess(String jsonStr) {

                Logger.debug("UpdateHelper", "checkUpdate data=" + jsonStr);

                if (dialogCopy != null) {
                    dialogCopy.dismiss();
                }

                // An empty reply or the literal "{}" counts as "already latest".
                if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // getInt and getString throw when a key is missing or has the wrong type;
                        // the catch below then turns that into a failure.
                        int newVersion = jsonObject.getInt("newVersion");
                        int forceUpdate = jsonObject.getInt("forceUpdate");
                        String setupFile = jsonObject.getString("setupFile");
                        String description = jsonObject.getString("description");
                        // Equal counts as current: with app version 120, a reply of 120 shows the
                        // up-to-date toast, while 121 builds an update.
                        if (newVersion <= RequestSigner.getAppVersion()) {
                            if (isShowToast) {
                                ToastUtils2.makeTextToastWithGravity(context, "当前已是最新版本", Gravity.CENTER);
                            }
                        } else {
                            AppUpdate update = new AppUpdate();
                            update.newVersion = newVersion;
                            update.forceUpdate = forceUpdate;
                            update.setupFile = setupFile;
                            update.description = description;
                            if (isShowUpdateDialog) {
                                // The fully qualified name is needed because this class has the
                                // same simple name.
                                com.zaltatro.fanxing.common.update.UpdateHelper.showUpdateDialog(context, false, update);
                            }
                            // 更新提示信息
                            BadgeManager.getInstance().onVersionChange(AppGlobal.getVersionCode(), newVersion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception in this block, including ones from the dialog or badge
                        // calls, goes to this callback's own onFail with null code and message.
                        // With isShowToast that shows the timeout toast.
                        onFail(null, null);
                    }
                } else {
                    if (isShowToast) {
                        ToastUtils2.makeTextToastWithGravity(context, "当前已是最新版本", Gravity.CENTER);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                Logger.debug("UpdateHelper", "checkUpdate onNetworkError=");

                if (dialogCopy != null) {
                    dialogCopy.dismiss();
                }
                if (isShowToast) {
                    ToastUtils2.makeTextToast(context, "检查更新失败，请检查你当前的网络");
                }
            }

            @Override
            public void onFail(Integer errorCode, String error) {
                // Also reached through the parse-error path above, where errorCode is null.
                Logger.debug("UpdateHelper", "onFail error=" + errorCode);

                if (dialogCopy != null) {
                    dialogCopy.dismiss();
                }
                if (isShowToast) {
                    ToastUtils2.makeTextToast(context, "检查更新超时");
                }
            }
        });
    }

}

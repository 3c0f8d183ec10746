/*
 * Asks the upgrade service whether a newer app build exists and reacts in the UI. checkUpdate
 * always allows the update dialog, while checkUpdateWithDialog lets the caller switch the loading
 * dialog, toasts and update dialog on or off separately. An empty or "{}" reply means the app is
 * current: the download recorded under downloadId is removed and a latest-version toast may show.
 * Any other reply is parsed into an AppUpdate, shown if wanted, and passed on to the badge
 * manager. A parse error is routed to onFail.
 */
package com.zaltatro.common.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.common.update.UpdateHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.upgrade.UpgradeRequest;
import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;

import org.json.JSONObject;

/**
 * 短视频升级检查类
 */
public class UpdateChecker {
    public static void checkUpdate(Context context, final boolean showLoadingDialog, final boolean showToast) {
        checkUpdateWithDialog(context, showLoadingDialog, showToast, true);
    }
    /**
     * 检查是否更新
     * @param context 上下文
     * @param showLoadingDialog 是否显示加载动画
     * @param showToast 是否显示提示
     * @param showUpdateDialog 是否显示升级对话框
     */
    public static void checkUpdateWithDialog(final Context context, final boolean showLoadingDialog, final boolean showToast, final boolean showUpdateDialog) {
        // Built only when asked for; every callback path dismisses it first, so it does not
        // outlive the request.
        final Dialog progressDialog = showLoadingDialog ? DialogUtils.createLoadingDialog(context, "正在检查更新...") : null;
        // 检查更新
        UpgradeRequest prot = new UpgradeRequest(context);
        prot.checkUpgrade(AppGlobal.getScreenDensity(), new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String json) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // An empty body or an empty JSON object both mean no newer version is offered.
                if (TextUtils.isEmpty(json) || "{}".equals(json)) {
                    try {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (manager != null) {
                            // With default 0 the value comes back as an Object and is cast to int;
                            // the matching DownloadManager entry is removed, then the stored key
                            // is cleared.
                            Object obj = SpUtils.get(context, "downloadId", 0);
                            if (obj != null) {
                                int downloadedId = (int) obj;
                                manager.remove(downloadedId);
                                SpUtils.remove(context, "downloadId");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (showToast) {
                        ToastUtils2.makeTextToastWithGravity(context, "当前已是最新版本", Gravity.CENTER);
                    }
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    // getInt and getString throw when a key is missing, which jumps to the catch
                    // below.
                    int newVersion = obj.getInt("newVersion");
                    int forceUpdate = obj.getInt("forceUpdate");
                    String setupFile = obj.getString("setupFile");
                    String description = obj.getString("description");
                    // 显示升级对话框
                    AppUpdate appUpdate = new AppUpdate();
                    appUpdate.newVersion = newVersion;
                    appUpdate.forceUpdate = forceUpdate;
                    appUpdate.setupFile = setupFile;
                    appUpdate.description = description;
                    if (showUpdateDialog) {
                        UpdateHelper.showUpdateDialog(context, false, appUpdate);
                    }
                    // 设置版本变化
                    BadgeManager.getInstance().onVersionChange(AppGlobal.getVersionCode(), newVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reports a malformed reply the same way as a server failure; both arguments
                    // are ignored there, so nulls are fine.
                    onFail(null, null);
                }
            }

            @Override
            public void onNetworkError() {
                // Each path closes the loading dialog before any toast appears.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (showToast) {
                    ToastUtils2.makeTextToast(context, "检查更新失败，请检查你当前的网络");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (showToast) {
                    ToastUtils2.makeTextToast(context, "检查更新超时");
                }
            }
        });
    }
}

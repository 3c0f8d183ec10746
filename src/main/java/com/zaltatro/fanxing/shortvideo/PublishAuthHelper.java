/*
 * Gates video publishing behind login, real-name authentication and phone binding, and calls
 * PublishCallback.onAllowed when the required checks pass. checkLogin starts the chain: a
 * logged-in user goes straight to checkPhoneBinding, otherwise the login page opens with request
 * 1002, whose result in onActivityResult runs queryAuthenStatus and then checkPhoneBinding. That
 * may query bind status from the server or open the bind-phone page with request 1005. The network
 * steps share a delayed loading tip, a lazily created loading dialog and the resultHandled flag,
 * so only the first outcome of a request acts. The owning Activity must forward onActivityResult;
 * without a Handler no tip is posted and a 1003 success never calls onAllowed.
 */
package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.realname.RealNameRequest;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.shortvideoapp.R;

import org.json.JSONObject;

public class PublishAuthHelper {

    /**
     * Starts at -1. A value of 1 makes queryAuthenStatus skip the server query; values 0, 2 and 3
     * choose the reaction to a 1003 result.
     */
    private int authState = -1;
    private Handler handler;
    private Context context;
    private PublishCallback callBack;

    private RealNameRequest request;
    private Dialog loadingDialog;
    /**
     * Cleared at the start of each query and set once a response has acted or the loading dialog
     * is dismissed, so late callbacks are ignored.
     */
    private boolean resultHandled;
    private String authenToken = "";
    /**
     * Posted with a 300 ms delay so fast responses finish before any loading dialog appears; every
     * response callback removes it.
     */
    private Runnable tipsTask;
    private String loadingTips;

    public interface PublishCallback {

        void onAllowed();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public PublishAuthHelper(Context context, PublishCallback callBack) {
        this.context = context;
        this.callBack = callBack;
        this.tipsTask = new Runnable() {
            @Override
            public void run() {
                // Reads loadingTips when it runs, so it shows the tip set by the latest query.
                showLoading(loadingTips);
            }
        };
    }

    public boolean isActivityValid() {
        // Every network callback checks this, so a finishing Activity gets no toast or dialog and
        // a non-Activity context drops all results.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void notifyCallBack() {
        if (callBack != null) {
            callBack.onAllowed();
        }
    }

    public void checkLogin() {
        if (UserSession.isLoggedIn()) {
            checkPhoneBinding();
        } else {
            // Request code 1002 comes back through onActivityResult, which queries authentication
            // once the user is logged in.
            PageRouter.startLoginForActivity((Activity) context, 1002);
        }
    }

    private void queryAuthenStatus() {
        // When the publish config is not ready or authState is 1, authentication is not queried
        // and the flow goes straight to phone binding.
        if (!PublishManager.getInstance().isConfigReady() || authState == 1) {
            checkPhoneBinding();
            return;
        }
        resultHandled = false;
        if (handler != null) {
            loadingTips = "正在获取认证状态...";
            handler.postDelayed(tipsTask, 300);
        }
        if (request == null) {
            request = new RealNameRequest(context);
        }
        request.fetchRealNameInfo(UserSession.getKugouId(),
                new BaseProtocol.ClassObjectHandler<PlayStatusEntity>() {

                    @Override
                    public void onNetworkError() {
                        // Network errors reuse the failure path with code -1, so the same cleanup
                        // and toast apply.
                        onFail(-1, "连接失败，请检查网络");
                    }

                    @Override
                    public void onFail(Integer failCode, String message) {
                        if (isActivityValid() && !resultHandled) {
                            resultHandled = true;
                            if (handler != null) {
                                handler.removeCallbacks(tipsTask);
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // Falls back to a generic retry message when the server message is
                            // empty.
                            ToastUtils2.makeTextToast(context, TextUtils.isEmpty(message) ?
                                    "获取实名认证信息失败，请重试！" : message);
                        }
                    }

                    @Override
                    public void onObject(PlayStatusEntity result) {
                        if (isActivityValid() && !resultHandled) {
                            if (result == null) {
                                // A null result is treated as a failure with an empty message,
                                // which shows the generic toast.
                                onFail(-1, "");
                                return;
                            }
                            authenToken = result.getAuthenToken();
                            if (handler != null) {
                                handler.removeCallbacks(tipsTask);
                            }
                            // Result 1 passes. The loading dialog is left up because
                            // checkPhoneBinding either dismisses it or reuses it for the
                            // bind-status query.
                            if (result.getAuthenResult() == 1) {
                                checkPhoneBinding();
                            } else {
                                resultHandled = true;
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // -3 shows the review dialog, which still lets the user publish;
                                // -2 ends with nothing shown; -1, 2, 3 and 4 go to showAuthRetry;
                                // 0 and any other value are reported as failures using the server
                                // message.
                                switch (result.getAuthenResult()) {
                                    case -3:
                                        showReviewDialog();
                                        break;
                                    case -2:
                                        break;
                                    case -1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        showAuthRetry();
                                        break;
                                    case 0:
                                    default:
                                        // onFail only acts while this flag is false, so it is
                                        // cleared again here; otherwise the failure toast would be
                                        // swallowed.
                                        resultHandled = false;
                                        onFail(-1, result.getAuthenMsg());
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    private void checkPhoneBinding() {
        // Binding is checked if either the "checkMobile" setting or isBindMobileRequired is on;
        // with both off, publishing is allowed at once.
        boolean checkMobile = PublishManager.getInstance().getSettings()
                .getBoolean("checkMobile", false);
        if (!PublishManager.getInstance().getSettings().isBindMobileRequired() && !checkMobile) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            notifyCallBack();
            return;
        } else if (UserSession.getBindStatus() == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            notifyCallBack();
            return;
        }

        // -1 is treated as unknown and queried from the server; any status other than 1 or -1
        // opens the bind-phone page with request code 1005.
        if (UserSession.getBindStatus() == -1) {
            queryBindMobileStatus();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            PageRouter.startBindPhoneForResult((Activity) context, "绑定手机", 9, 1005);
        }
    }

    private void queryBindMobileStatus() {
        resultHandled = false;
        loadingTips = "正在获取绑定手机状态...";
        // If the dialog is already showing from the authentication step, its text changes at once;
        // otherwise the tip waits the same 300 ms.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            showLoading(loadingTips);
        } else if (handler != null) {
            handler.postDelayed(tipsTask, 300);
        }
        BindPhoneProtocol protocol = new BindPhoneProtocol(context);
        protocol.requestBindStatus(UserSession.getKugouId(), UserSession.getToken(),
                new BindPhoneProtocol.BindPhoneCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (isActivityValid() && !resultHandled) {
                            if (handler != null) {
                                handler.removeCallbacks(tipsTask);
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            resultHandled = true;
                            // optInt yields 0 when the field is absent, so a missing field counts
                            // as not bound.
                            int bindmobile = response.optInt("bindmobile");
                            if (bindmobile == 1) {
                                UserSession.setBindStatus(1);
                            } else {
                                UserSession.setBindStatus(0);
                            }
                            // The stored status is now 0 or 1, so re-entering checkPhoneBinding
                            // either allows publishing or opens the bind page, and it never
                            // queries again.
                            checkPhoneBinding();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (isActivityValid() && !resultHandled) {
                            if (handler != null) {
                                handler.removeCallbacks(tipsTask);
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            resultHandled = true;
                            ToastUtils2.makeTextToast(context, "获取绑定手机状态失败，请重试！");
                        }
                    }
                });
    }

    private void onAuthOther() {
    }

    private void showAuthRetry() {
    }

    private void showReviewDialog() {
        // The positive button calls onAllowed even though authentication is still under review;
        // the negative button only closes the dialog.
        DialogUtils.showDialog(context, null, "认证审核中，视频发布后需要审核",
                "发布视频", null, true, true, new DialogUtils.DialogCallback() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        notifyCallBack();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showAuthingDialog() {
        DialogUtils.showDialog(context, "认证提示",
                "您的信息正在认证中\n我们将会在2~4个工作日完成审核",
                "我知道了", null, true, true, new DialogUtils.DialogCallback() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        // After the user acknowledges, this chains to the review dialog so the
                        // user can still publish.
                        showReviewDialog();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showLoading(String tips) {
        if (loadingDialog == null) {
            // Created on first use. The dismiss listener marks the pending result as handled, so
            // cancelling the dialog makes any later response do nothing.
            loadingDialog = DialogUtils.createLoadingDialog(context, tips, true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    resultHandled = true;
                }
            });
        } else {
            // The existing dialog is reused: its tip text in tvLoad is replaced and it is shown
            // again if hidden.
            TextView loadingTv = (TextView) loadingDialog
                    .findViewById(R.id.tvLoad);
            loadingTv.setText(tips);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A bind-phone result only shows a toast and does not call onAllowed.
        if (requestCode == 1005) {
            if (UserSession.isBound()) {
                ToastUtils2.makeTextToast(context, "成功绑定，可以发布作品了");
            } else {
                String msg = resultCode == Activity.RESULT_CANCELED ? "取消绑定" : "绑定手机失败";
                ToastUtils2.makeTextToast(context, msg);
            }
        } else if (requestCode == 1002) {
            if (UserSession.isLoggedIn()) {
                queryAuthenStatus();
            }
        } else if (requestCode == 1003) {
            // A successful authentication page result shows a centred toast and calls onAllowed
            // after 1500 ms, but only if a Handler was set.
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils2.makeTextToastWithGravity(context, "认证成功，可以发布视频了！",
                        Gravity.CENTER);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            notifyCallBack();
                        }
                    }, 1500);
                }
            } else if (authState == 0) {
                showAuthRetry();
            } else if (authState == 2) {
                showAuthRetry();
            } else if (authState == 3) {
                // Switching to 1 makes the next queryAuthenStatus skip the server query.
                authState = 1;
                if (UserSession.isLoggedIn()) {
                    showAuthingDialog();
                }
            } else {
                onAuthOther();
            }
        }
    }

    public void markMobileBound() {
        // Lets callers record a binding so checkPhoneBinding allows publishing without querying
        // the server.
        UserSession.setBindStatus(1);
    }
}

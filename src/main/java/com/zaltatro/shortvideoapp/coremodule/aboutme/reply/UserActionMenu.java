/*
 * Runs a drop-down menu on a profile page with block/unblock and report actions for one target
 * user. attachView must run first: it finds the views, adds click listeners only if a user is
 * logged in, and pushes the menu below the status bar. setTargetUser stores the id and asks the
 * server whether that user is blocked, which sets isBlacklisted and the button label. The block
 * button then sends a request carrying the current state and flips the flag on success. Every tap
 * on a menu view hides the menu, and toggleSupportMenu shows or hides it.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.reply;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.BlacklistRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomePresenterImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户操作菜单（拉黑/举报）
 */
public class UserActionMenu extends BaseLifecycle implements View.OnClickListener {
    /**
     * Root of the menu overlay that toggleSupportMenu and onClick show and hide.
     */
    private RelativeLayout supportMenu;
    private TextView shieldButton;
    private TextView reportButton;
    /**
     * Area outside the menu; a tap on it only hides the menu through the first step of onClick.
     */
    private View touchCloseView;
    private RelativeLayout validMenu;
    /**
     * False until the server check in refreshBlacklistState succeeds; it picks the block button
     * label and the toast texts.
     */
    private boolean isBlacklisted = false;
    private MineHomePresenterImpl presenter;
    private long targetUserId = -1;// 目标用户id，-1表示未设置

    public UserActionMenu(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden first for every handled view, which is the whole effect of a tap on
        // touchCloseView.
        supportMenu.setVisibility(View.GONE);
        if (v == shieldButton) {
            // 执行拉黑(取消拉黑)逻辑
            if (!isBlacklisted) {
                // Blocking needs confirmation: toggleBlacklist runs only from onConfirm, and
                // cancelling just closes the dialog.
                DialogUtils.showConfirmDialog(getActivity(), "", "拉黑用户后，TA将无法对你评论", "确认", "取消",
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                dialog.dismiss();
                                toggleBlacklist();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // 取消拉黑无需确认，直接执行
                toggleBlacklist();
            }
        } else if (v == reportButton) {
            // 跳转举报用户的信息页
            PageRouter.openUserReportById(getActivity(), targetUserId, 100);
            // Reports the viewer's id and the target id; if setTargetUser was never called, both
            // the route above and this event carry -1.
            StatisticsReporter.reportEventExtended("dk_user_report", UserSession.getKugouId() + "", targetUserId + "", "");
        } else if (v == touchCloseView) {
            // nothing
        }
    }


    @Override
    public void attachView(View root) {
        super.attachView(root);
        supportMenu = (RelativeLayout) root.findViewById(R.id.support_menu);
        shieldButton = (TextView) root.findViewById(R.id.shield);
        reportButton = (TextView) root.findViewById(R.id.report);
        touchCloseView = root.findViewById(R.id.touch_close_support);
        validMenu = (RelativeLayout) root.findViewById(R.id.valid_menu);

        // 登录状态下才进行点击事件监听
        if (UserSession.isLoggedIn()) {
            // Listeners are attached only if logged in at attach time; logging in later does not
            // add them, so the buttons stay inert.
            shieldButton.setOnClickListener(this);
            reportButton.setOnClickListener(this);
            touchCloseView.setOnClickListener(this);
        }

        // 根据状态栏高度调整菜单View的上边距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) validMenu.getLayoutParams();
        // The top margin is the status bar height passed through getAbsoluteHeight plus a fixed
        // 38.
        layoutParams.topMargin = ScreenUtils.getAbsoluteHeight(getActivity(), ScreenUtils.getStatusBarHeight(getActivity())) + 38;
        validMenu.setLayoutParams(layoutParams);
    }

    public void toggleSupportMenu() {
        // Only GONE counts as hidden, so an INVISIBLE menu is set to GONE.
        if (supportMenu.getVisibility() == View.GONE) {
            supportMenu.setVisibility(View.VISIBLE);
        } else {
            supportMenu.setVisibility(View.GONE);
        }
    }

    public void setPresenter(MineHomePresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * 发送网络请求，执行拉黑或者取消拉黑操作
     */
    private void toggleBlacklist() {
        // The current state is sent, 1 when already blocked and 0 otherwise.
        int tobBlacklist = isBlacklisted ? 1 : 0;
        // Needs both a logged-in user and a target set by setTargetUser; either one missing
        // produces the same not-logged-in toast.
        if (UserSession.isLoggedIn() && targetUserId != -1) {
            BlacklistRequest mProtocol = new BlacklistRequest(getActivity());
            mProtocol.setEnabled(true);
            mProtocol.addToBlacklist(targetUserId, tobBlacklist, UserSession.getToken(), new BaseProtocol.ProtocolCallback() {
                @Override
                public void onNetworkError() {
                    ToastUtils2.makeResToast(getActivity(), R.string.no_network_tip_toast);
                }

                // 操作执行成功
                @Override
                public void onSuccess(String data) {
                    // The toast text is chosen from the state before the flip below.
                    if (isBlacklisted) {
                        ToastUtils2.makeTextToast(getActivity(), "取消拉黑成功");
                    } else {
                        ToastUtils2.makeTextToast(getActivity(), "拉黑成功");
                    }
                    // 翻转黑名单标识，刷新菜单UI
                    isBlacklisted = !isBlacklisted;
                    // The label now reflects the flipped flag.
                    updateShieldText();
                }

                // 操作执行失败
                @Override
                public void onFail(Integer status, String error) {
                    String failStr;
                    // On failure the flag and label are left unchanged.
                    if (isBlacklisted) {
                        failStr = "取消拉黑失败，请重试！";
                    } else {
                        failStr = "拉黑失败，请重试！";
                    }
                    ToastUtils2.makeTextToast(getActivity(), failStr);
                }
            });
        } else {
            // 用户未登录，提示无效操作
            ToastUtils2.makeTextToast(getActivity(), "用户未登录，无效操作");
        }

    }

    /**
     * 发起网络请求，检测目标用户是否已经被拉黑
     */
    public void refreshBlacklistState() {
        if (UserSession.isLoggedIn() && targetUserId != -1) {
            BlacklistRequest mProtocol = new BlacklistRequest(getActivity());
            mProtocol.setEnabled(false);
            mProtocol.checkBlacklisted(targetUserId, UserSession.getKugouId(), new BaseProtocol.ProtocolCallback() {
                @Override
                public void onNetworkError() {
                    ToastUtils2.makeResToast(getActivity(), R.string.no_network_tip_toast);
                }

                // 获取"被拉黑状态"成功
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Reads the boolean "exist" field; on a parse error the flag keeps its
                        // earlier value, but the label is still refreshed.
                        isBlacklisted = jsonObject.getBoolean("exist");
                    } catch (JSONException e) {
                        ToastUtils2.makeTextToast(getActivity(), "数据解析错误");
                    }
                    // 确保黑名单标识获得之后，在更新"拉黑/取消拉黑"文字
                    updateShieldText();
                }

                // 获取"被拉黑状态"失败
                @Override
                public void onFail(Integer status, String error) {
                    // The flag and label stay as they were.
                    ToastUtils2.makeTextToast(getActivity(), "拉黑状态检测失败");
                }
            });
        } else {
            // 用户未登录，提示无效操作
            ToastUtils2.makeTextToast(getActivity(), "用户未登录，无效操作");
        }
    }

    /**
     * 更新"拉黑/取消拉黑"菜单
     */
    private void updateShieldText() {
        // The label shows the action a tap would take: unblock when blocked, block otherwise.
        String shieldText = isBlacklisted
                ? "取消拉黑"
                : "拉黑";
        shieldButton.setText(shieldText);
    }


    public void setTargetUser(long target) {
        // Each call starts a network check whose callback writes shieldButton, so attachView must
        // have run first.
        targetUserId = target;
        refreshBlacklistState();
    }
}

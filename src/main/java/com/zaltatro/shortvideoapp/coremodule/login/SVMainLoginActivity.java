/*
 * Runs the login screen. A two-page ViewPager switches between phone-number login and account
 * login, a row of third-party login icons sits below it, a quick-login helper handles incoming
 * intents, and a user-agreement checkbox must be ticked before third-party login can start. In the
 * third-party flow, an icon click runs onLoginItemSelected, which starts the auth. The AuthResult
 * then reaches onEventMainThread, which on success calls loginWithThirdParty for the server login.
 * finish() is overridden so that a logged-in user may first be shown a bind-phone fragment.
 * finishWithResult does the real close and reports RESULT_OK only when logged in. The checkbox
 * state is mirrored in protocolChecked and posted as a CheckedFlag event whenever it changes.
 */
package com.zaltatro.shortvideoapp.coremodule.login;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.bindphone.BindPhoneChecker;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.click.LoginChecker;
import com.zaltatro.fanxing.core.common.config.ProtocolUrls;
import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.model.CheckedFlag;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.SignedProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.fanxing.thirdparty.helper.QqShareHelper;
import com.zaltatro.fanxing.thirdparty.helper.WeChatHelper;
import com.zaltatro.fanxing.thirdparty.login.auth.DefaultAuthItem;
import com.zaltatro.fanxing.thirdparty.login.auth.WeChatAuthItem;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SdkVersionUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.login.ActivityCallback;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin.KgQuickLoginView;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;
import com.zaltatro.shortvideoapp.coremodule.login.ui.PhoneNumberLoginFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 登录主界面
 */

public class SVMainLoginActivity extends BaseUIActivity implements View.OnClickListener {

    /**
     * SVMainLoginActivity 启动的来源
     */
    private int fromSource = -1;

    private TextView firstTabText;
    private TextView secondTabText;
    private View firstTabIndicator;
    private View secondTabIndicator;
    private ViewPager viewPager;

    /**
     * 第三方登录管理类
     */
    private ActivityCallback loginManager;
    /**
     * Loading dialog shown while third-party auth or quick login is pending; showRequestAuthDialog
     * builds a new one only when none is showing, so repeated calls do not stack dialogs.
     */
    private Dialog requestAuthDialog;
    /**
     * Kept so the "authorised, logging in" toast can be cancelled once the server login succeeds.
     */
    private Toast loginToast;
    /**
     * Loading dialog shown during the server login that follows a successful auth.
     */
    private Dialog authSuccessDialog;
    private KgQuickLoginView quickLoginHelper;
    /**
     * Set when quick login starts and cleared in each of its callbacks; while true, onNewIntent
     * does not pass new intents to handleLoginIntent.
     */
    private boolean quickLoginInProgress;
    /**
     * 是否弹出了补充手机的界面
     */
    private boolean bindPhoneShown = false;
    /**
     * 为false时结束页面不再检查是否需要补充手机
     */
    private boolean bindPhoneEnabled = true;

    private DragViewGroup dragViewGroup;
    /**
     * Drag distance in pixels (250dp) at which the background becomes fully transparent; at
     * density 3 this is 750 px.
     */
    private int scrollThreshold;
    /**
     * Set last in onCreate; the scroll callback does nothing until it is non-null.
     */
    private ArgbEvaluator colorEvaluator;

    private CheckBox protocolCheckBox;//对应勾选框状态
    /**
     * Mirrors the checkbox, but is changed only through setProtocolChecked so that CheckedFlag is
     * posted only on a real change.
     */
    private boolean protocolChecked = false;//当前勾选框是否选中的标识
    /**
     * Third-party icon clicks are ignored while this is false.
     */
    private boolean loginAllowed = true;//是否很可以进行登录的标识。初始值为true
    /**
     * Set by loginWithThirdParty and cleared in all three of its callbacks; while true, new icon
     * clicks and incoming AuthResult events are dropped.
     */
    private boolean thirdLoginInProgress = false;//是否登录中。初始值为false


    /**
     * If the user is logged in, no bind-phone fragment is showing yet, and the check is enabled,
     * closing is deferred to checkBindPhoneRequired, which either shows the fragment or calls
     * finishWithResult. Once bindPhoneShown is true, the next finish closes directly, so a finish
     * called from inside the fragment does not loop back into the check.
     */
    @Override
    public void finish() {
        if (!bindPhoneShown && UserSession.isLoggedIn() && bindPhoneEnabled) {//已经登录, 且不在fragment中
            checkBindPhoneRequired();//需要在等手机号提示绑定
        } else {
            finishWithResult();
        }
    }

    /**
     * Bypasses the overridden finish; the result code reflects login state at close time,
     * whichever path led here.
     */
    private void finishWithResult() {
        setResult(UserSession.isLoggedIn() ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the screen closes at once instead of being rebuilt,
        // reporting the current login status.
        if (savedInstanceState != null) {
            finishWithResult();
        } else {
            // The fingerprint is requested only when no cached value exists.
            if (TextUtils.isEmpty(DeviceFingerprint.getCachedFingerprint())) {
                DeviceFingerprint.requestFingerprint();
            }
            setTitle(R.string.sv_main_login_title);
            setContentView(R.layout.sv_main_login_activity);
            scrollThreshold = ScreenUtils.dip2px(this, 250);
            readFromSourceExtra();
            initViewPager();
            // Must run before updateTabIndicators below, which dereferences the tab views set
            // here.
            initTabs();
            //默认显示手机快捷登录界面
            updateTabIndicators(true);
            initLoginModes();
            // The helper must exist before handleLoginIntent, which does nothing while it is null.
            quickLoginHelper = new KgQuickLoginView(getActivity());
            quickLoginHelper.checkFirstLogin(getContext());
            handleLoginIntent(getIntent());
            colorEvaluator = new ArgbEvaluator();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any leftover "requesting auth" dialog when the screen comes back to the
        // foreground.
        dismissRequestAuthDialog();
        if (quickLoginHelper != null)
            quickLoginHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the login manager and closes both dialogs before super.onDestroy, while the
        // activity window still exists.
        if (loginManager != null) {
            loginManager.release();
        }
        dismissRequestAuthDialog();
        dismissAuthSuccessDialog();
        super.onDestroy();
        if (quickLoginHelper != null)
            quickLoginHelper.onDestroy();
    }

    @Override
    protected void onSlideFinished() {
        super.onSlideFinished();
        // Guards against finishing twice; getActivity().finish() goes through the overridden
        // finish, so the bind-phone check still applies.
        if (!isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!quickLoginInProgress) {
            handleLoginIntent(intent);
        }
        // Re-syncs protocolChecked with the checkbox; CheckedFlag is posted only if the two
        // differ.
        if (protocolCheckBox != null) {
            setProtocolChecked(protocolCheckBox.isChecked());
        }
    }

    /**
     * 获取SVMainLoginActivity 的来源
     */
    private void readFromSourceExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras or the key are missing, fromSource stays -1.
            fromSource = bundle.getInt("KEY_FROM_SOURCE", -1);
        }
    }


    /**
     * 初始话切换手机号登录和帐号登录的页面
     */
    private void initTabs() {
        // Both tab headers route their clicks to this activity's onClick.
        findViewAndListen(R.id.sv_main_sub_title_layout1, this);
        findViewAndListen(R.id.sv_main_sub_title_layout2, this);
        firstTabText = (TextView) findView(R.id.sv_main_sub_title_text1);
        secondTabText = (TextView) findView(R.id.sv_main_sub_title_text2);
        firstTabIndicator = findView(R.id.sv_main_sub_title_line1);
        secondTabIndicator = findView(R.id.sv_main_sub_title_line2);
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isSlideEnabled() {
        return false;
    }

    private void initViewPager() {
        // findDragView may return null; the drag-to-dismiss listener is attached only when a drag
        // view exists.
        dragViewGroup = findDragView();
        if (dragViewGroup != null) {
            dragViewGroup.setScrollChangeListener(new DragViewGroup.OnScrollChangeListener() {
                @Override
                public void onStateChanged(int state, boolean shouldFinish) {
                    // Closes with the bottom slide animation when the view reports state 0
                    // together with shouldFinish.
                    if (state == 0 && shouldFinish) {
                        overridePendingTransition(R.anim.fx_slide_bottom_in, 0);
                        getActivity().finish();
                    }
                }

                @Override
                public void onScrollChanged(float percent) {
                    if (dragViewGroup != null && colorEvaluator != null) {
                        // 拖动距离越大背景越透明
                        float alpha = 1 - ((Math.abs(percent) > scrollThreshold ? scrollThreshold : Math.abs(percent)) / scrollThreshold);
                        int currentLastColor = Color.argb((int) (255 * alpha), 0, 0, 0);
                        dragViewGroup.setBackgroundColor(currentLastColor);
                    }
                }
            });
        }
        findViewAndListen(R.id.sv_main_login_user_protocol_tv, this);
        viewPager = (ViewPager) findView(R.id.sv_main_login_viewpager);
        LoginPagerAdapter mPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        // The transformer is set only on API 11+, since it relies on View.setAlpha.
        if (SdkVersionUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(11)
                @Override
                public void transformPage(View page, float position) {
                    // Pages fade as they move off centre: position -0.5 or 0.5 gives alpha 0.5,
                    // and 0 gives 1. Pages at or beyond ±1 are reset to opaque.
                    if (position <= -1.0F) {
                        page.setAlpha(1);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1 + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1 - position);
                    } else {
                        page.setAlpha(1);
                    }
                }
            });
        }
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the keyboard on any page scroll so it does not stay over the other page.
                ScreenUtils.hideSoftInput(getActivity());
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab headers in step with swipes; page 0 highlights the first tab.
                updateTabIndicators(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posted so the page choice runs after the current setup. Only a stored
        // "LAST_ACCOUNT_LOGIN_VALUE" opens page 1; a missing value defaults to the fast-login page
        // 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                String lastWay = (String) SpUtils.get(SVMainLoginActivity.this.getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                viewPager.setCurrentItem(TextUtils.equals(lastWay, "LAST_ACCOUNT_LOGIN_VALUE") ? 1 : 0);
            }
        });

        TextView protocolTv = (TextView) findView(R.id.sv_main_login_user_protocol_tv);
        String protocolPreStr = "同意";
        String protocolLastStr = "《示例应用用户协议》";
        // The colour span covers only the agreement title, from the prefix length 2 to 2 + 10 =
        // 12.
        SpannableString span = new SpannableString(protocolPreStr + protocolLastStr);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dk_c_ffaa00)),
                protocolPreStr.length(), protocolPreStr.length() + protocolLastStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolTv.setText(span);
        protocolCheckBox = (CheckBox) findViewById(R.id.sv_main_login_user_protocol_check_box);
        // The checkbox starts ticked unless a first successful login has been recorded.
        // setProtocolChecked runs before the listener is attached, so a ticked start flips
        // protocolChecked from false and posts CheckedFlag(true).
        boolean hasFirstLoginSuccess = (Boolean) SpUtils.get(this, "key_first_login_success", false);
        protocolCheckBox.setChecked(!hasFirstLoginSuccess);
        setProtocolChecked(protocolCheckBox.isChecked());
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setProtocolChecked(isChecked);
            }
        });
    }

    @Override
    protected void applyCloseAnimation() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    @Override
    public void onEnterAnimationComplete() {
        // Switches to a solid black background once the enter animation finishes.
        super.onEnterAnimationComplete();
        if (dragViewGroup != null) {
            dragViewGroup.setBackgroundResource(R.color.fx_black);

        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored when LoginChecker.isClickAllowed returns false.
        if (LoginChecker.isClickAllowed()) {
            final int viewId = v.getId();
            if (viewId == R.id.sv_main_sub_title_layout1) {
                //切换到手机号登陆页面
                viewPager.setCurrentItem(0, true);
                // Indicators are updated right away as well as through onPageSelected, so they
                // switch without waiting for the page change.
                updateTabIndicators(true);

            } else if (viewId == R.id.sv_main_sub_title_layout2) {
                //切换到帐号登录页面
                viewPager.setCurrentItem(1, true);
                updateTabIndicators(false);
                // Only the account tab click is reported to statistics.
                StatisticsReporter.onEvent("dk_login_account_click");

            } else if (viewId == R.id.sv_main_login_user_protocol_tv) {
                //使用用户协议
                PageRouter.openWebPage(getActivity(), ProtocolUrls.getUserProtocolUrl(), false);
            }
        }
    }

    /**
     * Must run after initTabs, since it uses the four tab views directly.
     */
    private void updateTabIndicators(boolean firstSelected) {
        if (firstSelected) {
            firstTabText.setTextColor(getResources().getColor(R.color.dk_primary_text_color));
            secondTabText.setTextColor(getResources().getColor(R.color.dk_primary_text_unselected_color));
            firstTabIndicator.setVisibility(View.VISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
        } else {
            firstTabText.setTextColor(getResources().getColor(R.color.dk_primary_text_unselected_color));
            secondTabText.setTextColor(getResources().getColor(R.color.dk_primary_text_color));
            firstTabIndicator.setVisibility(View.INVISIBLE);
            secondTabIndicator.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 接受第三方登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the third-party auth flows started through the login manager can
        // complete.
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**************************
     * 第三方登录相关方法/start
     ****************************************/

    /**
     * 添加第三方登录入口
     */
    private void initLoginModes() {
        // With no manager or no auth items, the icon container stays empty.
        loginManager = AppGlobal.getThirdLoginManager(getActivity());
        if (loginManager == null)
            return;
        List<AuthHandler> list = loginManager.getAuthItems();
        if (list == null || list.isEmpty())
            return;
        LinearLayout container = (LinearLayout) findViewById(R.id.sv_login_mode_contain_layout);
        // A single weight-1 layout params object is shared by all icons, so they split the row's
        // spare width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int index = 0;
        for (final AuthHandler item : list) {
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(lp);
            // getPlatformId(true) supplies the icon's image resource.
            icon.setImageResource(item.getPlatformId(true));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.isClickAllowed()) {
                        onLoginItemSelected(item);
                    }
                }
            });
            container.addView(icon);
            // Adds a 30x5dp spacer between icons but not after the last one; three items give
            // icon, space, icon, space, icon.
            if (++index != list.size()) {
                //添加占位view
                Space space = new Space(getActivity());
                space.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dip2px(getActivity(), 30f), ScreenUtils.dip2px(getActivity(), 5f)));
                container.addView(space);
            }
        }
    }

    /**
     * 点击第三方登录入口
     */
    private void onLoginItemSelected(AuthHandler item) {
        // Ignores the click while a server login is running or logins are disallowed.
        if (thirdLoginInProgress || !loginAllowed) {
            return;
        }
        // Clears the shared flags that the login callbacks check later: WeChatHelper.initialized
        // for a WeChat item and QqShareHelper.sharing for a DefaultAuthItem. This happens before
        // the agreement check, so the flags are cleared even when the check fails.
        RiskControlVerifier.verified = false;
        if (item instanceof WeChatAuthItem) {
            WeChatHelper.initialized = false;
        }
        if (item instanceof DefaultAuthItem) {
            QqShareHelper.sharing = false;
        }
        // Shows the agreement tip and stops if the checkbox is not ticked.
        if (!checkProtocolAccepted(this)) {
            return;
        }
        ScreenUtils.hideSoftInput(getActivity());
        showRequestAuthDialog();
        item.startAuth();
    }


    /**
     * 第三方授权结果回调
     *
     * @param event
     */
    public void onEventMainThread(AuthResult event) {
        // Drops events while finishing or while a server login is already running, so a late
        // result cannot start a second login.
        if (event == null || isFinishing() || thirdLoginInProgress)
            return;
        dismissRequestAuthDialog();
        // Status 0 shows a cancel toast and status 1 goes on to the server login. Any other status
        // shows errMsg, or the generic failure text when errMsg is empty.
        if (event.status == 0) {
            //取消授权
            ToastUtils2.makeResToast(getActivity(), R.string.fx_thirdlogin_auth_cancel);
        } else if (event.status == 1) {
            loginToast = ToastUtils2.makeTextToast(getActivity(), "授权成功，正在登录...");
            //授权成功，请求后台登录
            loginWithThirdParty(event.partnerId, event.openId, event.accessToken, event.unionId);
        } else {
            if (!TextUtils.isEmpty(event.errMsg)) {
                ToastUtils2.makeTextToast(getActivity(), event.errMsg);
            } else {
                ToastUtils2.makeResToast(getActivity(), R.string.fx_thirdlogin_auth_fail);
            }
        }
    }


    /**
     * 第三方授权后登录后台
     */
    public void loginWithThirdParty(int partnerId, String openId, String token, String unionId) {
        // Re-entrancy guard; the flag is cleared again in whichever callback fires.
        if (thirdLoginInProgress)
            return;
        thirdLoginInProgress = true;
        showAuthSuccessDialog();
        ScreenUtils.hideSoftInput(getActivity());
        System.currentTimeMillis();
        UserHelper.loginWithThirdParty(getActivity(), partnerId, openId, token, unionId, false, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo state) {
                dismissAuthSuccessDialog();
                thirdLoginInProgress = false;
                if (loginToast != null) {
                    loginToast.cancel();
                }
                // On success, a set WeChat or QQ flag is only cleared and the screen stays open.
                // When neither is set, a success toast is shown and finish runs, which may lead to
                // the bind-phone check.
                if (WeChatHelper.initialized) {
                    WeChatHelper.initialized = false;
                } else if (QqShareHelper.sharing) {
                    QqShareHelper.sharing = false;
                } else {
                    ToastUtils2.showResToast(getActivity(), R.string.fx_login_success);
                    finish();//登录成功销毁当前界面
                }
            }

            @Override
            public void onFail(int errCode, String errMsg, String result) {
                dismissAuthSuccessDialog();
                thirdLoginInProgress = false;
                // Message priority: the SignedProtocol text for errCode, then errMsg if it differs
                // from the default, then result, and finally the default failure text.
                String msg = getActivity().getString(R.string.fx_login_failture);
                String errorMsg = SignedProtocol.getErrorMessage(errCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    msg = errorMsg;
                } else if (!TextUtils.isEmpty(errMsg) && !msg.equals(errMsg)) {
                    msg = errMsg;
                } else if (!TextUtils.isEmpty(result)) {
                    msg = result;
                }
                ToastUtils2.makeTextToastWithGravity(getActivity(), msg, Gravity.CENTER);
                // Only one of the two flags is cleared per failure, checking WeChat first.
                if (WeChatHelper.initialized) {
                    WeChatHelper.initialized = false;
                } else if (QqShareHelper.sharing) {
                    QqShareHelper.sharing = false;
                }
            }

            @Override
            public void onNotLoggedIn() {
                dismissAuthSuccessDialog();
                thirdLoginInProgress = false;
                ToastUtils2.makeTextToast(getActivity(), "网络异常");
                if (WeChatHelper.initialized) {
                    WeChatHelper.initialized = false;
                } else if (QqShareHelper.sharing) {
                    QqShareHelper.sharing = false;
                }
            }
        });
    }

    /**
     * 第三方登录“正在授权中”对话框
     */
    private void showRequestAuthDialog() {
        if (requestAuthDialog == null || !requestAuthDialog.isShowing()) {
            requestAuthDialog = DialogUtils.showLoadingDialog(getActivity(), "正在请求授权...");
            requestAuthDialog.setCancelable(false);
            requestAuthDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 关闭 "正在授权中"对话框
     */
    private void dismissRequestAuthDialog() {
        if (requestAuthDialog != null && requestAuthDialog.isShowing()) {
            // cancel rather than dismiss, so any cancel listener on the dialog also fires.
            requestAuthDialog.cancel();
        }
    }
    /**************************
     * 第三方登录相关方法/end
     ****************************************/


    /**************************
     * 快速登录相关方法/start
     ****************************************/


    private void handleLoginIntent(Intent intent) {
        // Hands the intent to the quick-login helper. onLoginStarted marks quick login as running
        // and shows the request dialog until one of the callbacks below fires.
        if (quickLoginHelper != null) {
            quickLoginHelper.handleLoginIntent(intent, new KgQuickLoginView.LoginListener() {
                @Override
                public void onLoginStarted() {
                    quickLoginInProgress = true;
                    showRequestAuthDialog();
                }

                @Override
                public void onLoginCancelled() {
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_thirdlogin_auth_cancel);
                }
            }, new LoginCallback() {

                @Override
                public void onSuccess(UserLoginInfo state) {
                    quickLoginInProgress = false;
                    dismissRequestAuthDialog();
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_login_success);
                    // The success event carries the common parameters plus ",1" when
                    // RiskControlVerifier.verified was set, which is also reset, and ",2"
                    // otherwise.
                    if (RiskControlVerifier.verified) {
                        RiskControlVerifier.verified = false;
                        StatisticsReporter.onEventWithValues("dk_login_success", "6",
                                (StatisticsParams.getCommonValue() + "," + ("1")));
                    } else {
                        StatisticsReporter.onEventWithValues("dk_login_success", "6",
                                (StatisticsParams.getCommonValue() + "," + ("2")));
                    }
                    // Disables the bind-phone check so the following finish goes straight to
                    // finishWithResult.
                    bindPhoneEnabled = false;
                    finish();
                }

                @Override
                public void onFail(int errCode, String errMsg, String result) {
                    quickLoginInProgress = false;
                    dismissRequestAuthDialog();
                    // Same message priority as the third-party failure path: the errCode mapping,
                    // then errMsg, then result, then the default text.
                    String msg = getActivity().getString(R.string.fx_login_failture);
                    String errorMsg = SignedProtocol.getErrorMessage(errCode);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        msg = errorMsg;
                    } else if (!TextUtils.isEmpty(errMsg) && !msg.equals(errMsg)) {
                        msg = errMsg;
                    } else if (!TextUtils.isEmpty(result)) {
                        msg = result;
                    }
                    ToastUtils2.makeTextToastWithGravity(getActivity(), msg, Gravity.CENTER);
                    // Tells the helper it was hidden after a failed quick login.
                    if (quickLoginHelper != null)
                        quickLoginHelper.onHiddenChanged(true);
                }

                @Override
                public void onNotLoggedIn() {
                    quickLoginInProgress = false;
                    dismissRequestAuthDialog();
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_login_kugou_login_network_error);
                }
            });
        }
    }

    /**
     * 第三方授权成功后“正在登录”对话框
     */
    private void showAuthSuccessDialog() {
        if (authSuccessDialog == null || !authSuccessDialog.isShowing()) {
            authSuccessDialog = DialogUtils.showLoadingDialog(getActivity(), "授权成功，正在登录...");
            authSuccessDialog.setCancelable(false);
            authSuccessDialog.setCanceledOnTouchOutside(false);
        }
    }


    private void dismissAuthSuccessDialog() {
        if (authSuccessDialog != null && authSuccessDialog.isShowing()) {
            authSuccessDialog.cancel();
        }
    }

    private void checkBindPhoneRequired() {
        // A checker result of 0 shows the bind-phone fragment; any other result closes the screen
        // with its result code.
        BindPhoneChecker.getInstance().check(new BindPhoneChecker.Callback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    showBindPhoneFragment();
                } else {
                    finishWithResult();
                }
            }
        });
    }


    /**
     * 显示绑定手机的Fragment
     */
    private void showBindPhoneFragment() {
        // Does nothing if the screen is already finishing. bindPhoneShown is set first so a later
        // finish closes directly instead of re-running the check.
        if (isFinishing()) {
            return;
        }
        bindPhoneShown = true;
        findViewById(R.id.sv_bind_phone_fragment).setVisibility(View.VISIBLE);
        SVBindPhoneFragment bindPhoneFragment = new SVBindPhoneFragment();
        bindPhoneFragment.setFromMainLogin(true);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction()
                .replace(R.id.sv_bind_phone_fragment, bindPhoneFragment);
        // commitAllowingStateLoss lets the commit go through even after state was saved, and
        // executePendingTransactions attaches the fragment immediately instead of on a later
        // frame.
        mCurTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        StatisticsReporter.onEvent("dk_login_bind_phone_fragment_expose");
    }


    /**************************
     * 快速登录相关方法/end
     ****************************************/

    /**
     * 点击登录方式刷新是否勾选协议勾选框状态
     */
    private void setProtocolChecked(boolean isProtocalCheckBoxChecked) {
        // Posts CheckedFlag only when the value actually changes; repeated calls with the same
        // state post nothing.
        if (protocolChecked != isProtocalCheckBoxChecked) {
            protocolChecked = isProtocalCheckBoxChecked;
            EventBus.getDefault().post(new CheckedFlag(protocolChecked));
        }
    }


    /**
     * 是否确认勾选了协议，做了应用
     *
     * @param context
     * @return
     */
    private boolean checkProtocolAccepted(Context context) {
        // When unticked, shows a centred tip and returns false so the caller stops.
        if (!protocolChecked) {
            ToastUtils2.makeResToastWithGravity(context, R.string.sv_hint_login_about_user_protocol_text_tip, Gravity.CENTER);
            return false;
        }
        return true;
    }


    /**
     * 登录页面，手机快速登录和帐号登录的adapter
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives the phone-number fragment and any other position the account fragment.
         * The fragment is created from its class name, and if instantiation throws, null is
         * returned.
         */
        @Override
        public Fragment getItem(int position) {
            String clzName;
            if (position == 0) {
                //手机号登录的界面
                clzName = PhoneNumberLoginFragment.class.getName();
            } else {
                //帐号登录的界面
                clzName = AccountNumberLoginFragment.class.getName();
            }
            Fragment fragment = null;
            try {
                fragment = Fragment.instantiate(getActivity(), clzName, null);
            } catch (Exception ex) {
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tab headers and the 0/1 indices used in onClick and the
            // restore logic.
            return 2;
        }
    }
}

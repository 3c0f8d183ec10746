/*
 * Account management screen: shows the bound phone number (masked) and whether a login password
 * exists, and routes taps to phone binding, phone change, password set or change, or account
 * cancellation. Two queries start in onCreate: one for the phone binding and one for the password
 * status. Each query has a requesting flag that blocks duplicate calls and a state field that ends
 * at 1 on success or 0 on error. A tap on the phone or password row records its id. If the binding
 * state is not yet 1, the tap shows a loading dialog and re-queries. When that query finishes,
 * handlePendingAction opens the page the user tapped.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.model.PhoneCode;
import com.zaltatro.fanxing.core.modul.user.model.PhoneNumberSource;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.core.protocol.account.PasswordStatusProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.R;

import org.json.JSONObject;

public class SettingAdminAccountActivity extends BaseUIActivity implements View.OnClickListener {

	private TextView phoneTxt; // 手机号码
	private TextView pwdActionTxt; // 密码状态（设置/修改）
	private TextView wxNicknameTxt; // 微信昵称
	private TextView qqNicknameTxt; // QQ昵称
	private TextView wbNicknameTxt; // 微博昵称
	private Dialog loadingDialog;

	/**
	 * Stays true from the first request until a terminal callback runs, including while the
	 * follow-up login-mobile request is in flight.
	 */
	private boolean bindMobileRequesting = false;
	private int bindMobileState = -1;// -1:初始状态 0：异常状态 1：请求结束
	private boolean pwdStatusRequesting = false;
	private int pwdStatus = -1;// -1:初始状态 0：异常状态 1：请求结束
	private boolean hasBindMobile = false;
	private boolean hasPassword = false;
	private String phoneNumber = "";
	/**
	 * The id of the most recent tap, recorded for every clickable row; handlePendingAction reads
	 * it after a binding query completes.
	 */
	private int pendingClickId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_setting_admin_account_activity);
		setTitle(R.string.sv_settings_item_admin_account);
		enableTitleBar(true);

		phoneTxt = findView(R.id.sv_id_settings_admin_phone_tv);
		pwdActionTxt = findView(R.id.sv_id_settings_admin_pwd_action);
		wxNicknameTxt = findView(R.id.sv_id_settings_admin_wx_nickname_tv);
		qqNicknameTxt = findView(R.id.sv_id_settings_admin_qq_nickname_tv);
		wbNicknameTxt = findView(R.id.sv_id_settings_admin_wb_nickname_tv);
		setClickListener(R.id.sv_id_settings_admin_phone, this);
		setClickListener(R.id.sv_id_settings_login_pwd, this);
		setClickListener(R.id.sv_id_settings_bind_wx, this);
		setClickListener(R.id.sv_id_settings_bind_qq, this);
		setClickListener(R.id.sv_id_settings_bind_wb, this);
		setClickListener(R.id.sv_id_settings_account_cancel, this);
		
		loadAccountInfo();
	}

	// 加载框关闭时，若两项状态都已取得，则打开用户所点的页面
	private void handlePendingAction() {
		// The dialog was showing only if a row tap raised it, so the loads started from onCreate
		// close nothing and never navigate.
		boolean isShow = this.dismissLoading();
		if (bindMobileState == 1 && isShow) {
			if (pwdStatus == 1) {
				if (pendingClickId == R.id.sv_id_settings_admin_phone) {
					if (hasBindMobile) {
						this.openChangePhone();
					} else {
						startVerifyActivity(1, "绑定手机", "");
					}
				} else {
					this.openPasswordPage();
				}
			}
		}

	}

	private void loadAccountInfo() {

		// Seeds the bind-phone partner id from the session's partner id; a successful
		// password-status query overwrites it with 0 or 1.
		UserSession.setBindPhonePartnerId(UserSession.getPartnerId());
		queryBindStatus(UserSession.getKugouId(), UserSession.getToken());
		queryPwdStatus();
	}

	public void onEventMainThread(PhoneCode event) {
		if (event != null) {
			phoneNumber = event.phoneNumber;
			// Masks the middle four of eleven digits, e.g. 13812345678 becomes 138****5678; a
			// number the pattern does not match is shown unchanged.
			phoneTxt.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			// A nonzero partner id, which queryPwdStatus sets to 1 when no password exists,
			// switches the label to the change action.
			if (UserSession.getBindPhonePartnerId() != 0) {
				hasPassword = true;
				pwdActionTxt.setText("修改");
			}
		}
	}

	public void onEventMainThread(PhoneNumberSource event) {
		if (event != null) {
			hasBindMobile = false;
			phoneTxt.setText("设置");
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Recorded before branching, so a later handlePendingAction acts on this tap even if the
		// tap itself only started a query.
		pendingClickId = i;
		if (i == R.id.sv_id_settings_admin_phone) {
			if (bindMobileState != 1) {
				showLoading("");
				queryBindStatus(UserSession.getKugouId(), UserSession.getToken());
			} else {
				if (pwdStatus != 1) {
					queryPwdStatus();
					// When the binding is known but the password status is not, the tap re-queries
					// the status and shows a toast instead of navigating.
					ToastUtils2.makeTextToast(getActivity(), "");
				} else {

					if (hasBindMobile) {

						this.openChangePhone();
					} else {

						startVerifyActivity(1,
								"绑定手机",
								"");
					}
				}
			}
		} else if (i == R.id.sv_id_settings_login_pwd) {
			if (bindMobileState != 1) {
				showLoading("");
				queryBindStatus(UserSession.getKugouId(), UserSession.getToken());
			} else {
				if (pwdStatus != 1) {
					queryPwdStatus();
				} else {
					openPasswordPage();
				}
			}
		} else if (i == R.id.sv_id_settings_account_cancel) {
			StatisticsReporter.onEventWithValue("dk_setting_account_cancel_click_success", UserSession.getKugouId() + "");
			cancelAccount();
		}
	}

	// 打开密码设置页
	private void openPasswordPage() {
		// Type codes: 5 with a password and a bound phone, 4 with a password and no phone, 3 with
		// no password and a bound phone, 2 with neither. The title is 修改密码 whenever a password
		// exists, otherwise 设置密码.
		int type = 0;
		String titleName = "";
		if (hasPassword) {
			if (hasBindMobile) {
				titleName = "修改密码";
				type = 5;
			} else {
				titleName = "修改密码";
				type = 4;
			}
		} else {
			if (hasBindMobile) {
				titleName = "设置密码";
				type = 3;
			} else {
				titleName = "设置密码";
				type = 2;
			}
		}

		startVerifyActivity(type, titleName, phoneNumber);
	}

	private void openChangePhone() {
		Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
		// SVCommonFragmentActivity receives the fragment class name, title, current phone and a
		// source of -1 as extras.
		intent.putExtra("KEY_EXTRA_CLASS", SVPreUpdatePhoneFragment.class.getName());
		intent.putExtra("KEY_EXTRA_TITLE",
				"更换手机号");
		intent.putExtra("KEY_USER_PHONE", phoneNumber);
		intent.putExtra("KEY_FROM_SOURCE", -1);
		startActivity(intent);
	}

	private void startVerifyActivity(int type, String verifyTips, String phoneNumber) {
		PageRouter.openBindPhone(getActivity(), verifyTips, type, phoneNumber);
	}

	public void queryBindStatus(final long kugouId, final String token) {
		if (bindMobileRequesting) {
			return;
		}

		bindMobileRequesting = true;
		final BindPhoneProtocol protocol = new BindPhoneProtocol(getActivity());
		// Two steps: queryBindMobile reads the bindmobile flag, and only when it is 1 does
		// queryLoginMobile fetch the number to display. Any other value marks the phone as unbound
		// without a second request.
		protocol.queryBindMobile((int) (kugouId), token, new BindPhoneProtocol.BindPhoneCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (isActivityInvalid())
					return;
				int isBinded = jsonObject.optInt("bindmobile");
				if (isBinded == 1) {
					protocol.queryLoginMobile((int) (kugouId), 1, token, new BindPhoneProtocol.BindPhoneCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							if (isActivityInvalid())
								return;
							bindMobileRequesting = false;
							hasBindMobile = true;
							bindMobileState = 1;
							String bindMobile = jsonObject.optString("login_mobile");
							phoneNumber = bindMobile;
							phoneTxt.setText(bindMobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
							// Called on every terminal branch, so a pending tap resolves whether
							// the query succeeds or fails.
							handlePendingAction();
						}

						@Override
						public void onFail(int errCode, String errMsg) {
							if (isActivityInvalid())
								return;
							bindMobileRequesting = false;
							bindMobileState = 0;
							phoneTxt.setText(getResources().getString(R.string.fx_get_bindmobile_fail));
							handlePendingAction();
						}
					});
				} else {
					bindMobileRequesting = false;
					bindMobileState = 1;
					hasBindMobile = false;
					phoneTxt.setText(getResources().getString(R.string.fx_bind_mobile));
					handlePendingAction();
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				if (isActivityInvalid())
					return;
				bindMobileRequesting = false;
				bindMobileState = 0;
				phoneTxt.setText(getResources().getString(R.string.fx_get_bindmobile_fail));
				handlePendingAction();
			}
		});

	}

	private void queryPwdStatus() {
		if (pwdStatusRequesting) {
			return;
		}
		pwdStatusRequesting = true;
		PasswordStatusProtocol checkUpdateProtocol = new PasswordStatusProtocol(getActivity());
		checkUpdateProtocol.queryPasswordStatus(UserSession.getKugouId(), UserSession.getToken(), new PasswordStatusProtocol.PasswordStatusCallback() {

			@Override
			public void onSuccess(String data) {
				if (isActivityInvalid())
					return;
				// The flag is cleared before parsing, so a non-numeric reply still allows a later
				// retry.
				pwdStatusRequesting = false;
				try {
					int pwdStatusNum = Integer.parseInt(data);
					// A status of 0 means a password exists. Any other number means none, and the
					// partner id is set to 1. A parse error leaves the label unchanged and sets
					// the state to 0.
					if (pwdStatusNum == 0) {
						UserSession.setBindPhonePartnerId(0);
						hasPassword = true;
						pwdActionTxt.setText("修改");
					} else {
						UserSession.setBindPhonePartnerId(1);
						hasPassword = false;
						pwdActionTxt.setText("设置");
					}
					pwdStatus = 1;
				} catch (Exception e) {
					pwdStatus = 0;
				}
			}

			@Override
			public void onFail(int code, String msg) {
				pwdStatusRequesting = false;
				pwdStatus = 0;
			}
		});
	}

	/**
	 * 显示Loading
	 */
	private void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getActivity());
		}
		if (loadingDialog != null) {
			// The title is replaced only for a non-empty message; every caller here passes an
			// empty string, so the dialog keeps its default text.
			if (!TextUtils.isEmpty(msg)) {
				TextView titleTxtv = loadingDialog.findViewById(R.id.tvLoad);
				if (titleTxtv != null) {
					titleTxtv.setText(msg);
				}
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	/**
	 * 关闭Loading
	 */
	private boolean dismissLoading() {
		// Returns true only when a showing dialog was actually dismissed; handlePendingAction
		// relies on this result to decide whether to navigate.
		boolean result = false;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			result = true;
		}
		return result;
	}

	private void cancelAccount() {
		PageRouter.openCancelAccount(getApplication());
	}

	
}

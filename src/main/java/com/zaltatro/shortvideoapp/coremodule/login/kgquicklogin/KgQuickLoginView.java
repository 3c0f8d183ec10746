/*
 * Shows a one-tap login row on the login screen for an account found in another installed app, and
 * completes the login when that app sends the user back. attachView and each config update event
 * start a KgQuickLoginTask, whose callbacks parse the account, inflate the row, bind avatar and
 * nickname, and show or hide the row. Tapping the row checks the user-protocol flag, launches the
 * other app with a return URI and finishes this activity. handleLoginIntent later decodes the
 * returned params and logs in with the ids that parsing saved. A remote config flag gates all of
 * it.
 */
package com.zaltatro.shortvideoapp.coremodule.login.kgquicklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.modul.user.model.CheckedFlag;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.List;

public class KgQuickLoginView extends BaseLifecycle {
	private View attachedView;
	private SVFrescoImageView logoView;
	private TextView nameView;

	private KgAccountLoginEntity loginEntity;
	/**
	 * Gates the launch through checkProtocolAccepted; checkFirstLogin and CheckedFlag events set
	 * it.
	 */
	private boolean firstLoginSuccess = false;//是否已同意用户协议
	public KgQuickLoginView(Activity activity) {
		super(activity);
	}

	@Override
	public void attachView(View rootView) {
		super.attachView(rootView);
		this.attachedView = rootView;
		if(isQuickLoginEnabled()) {
			startQuickLoginTask();
		}
		checkFirstLogin(attachedView.getContext());
	}

	/**
	 * Each non-null config update starts a new check when the feature is enabled, and hides the
	 * row when it is disabled.
	 */
	public void onEventMainThread(DKConfigHelper.UpdateEvent updateEvent) {
		if (updateEvent != null) {
			if (isQuickLoginEnabled()) {
				startQuickLoginTask();
			}
			onHiddenChanged(!isQuickLoginEnabled());
		}
	}

	private void startQuickLoginTask() {
		KgQuickLoginTask task = new KgQuickLoginTask(getActivity(), new KgQuickLoginTask.LoginCheckCallback() {
			@Override
			public boolean onLoginDataReceived(String data) {
				// Called on the task's background thread; the entity is stored so
				// onQuickLoginChecked can bind it on the main thread.
				loginEntity = KgAccountLoginEntity.parse(data);
				return loginEntity != null;
			}

			@Override
			public void onQuickLoginChecked(boolean canLogin) {
				// The flag is read again because config may have changed while the task ran.
				if (canLogin && isQuickLoginEnabled()) {
					inflateQuickLoginView();
					bindAccount(loginEntity);
					onHiddenChanged(false);
				} else {
					onHiddenChanged(true);
				}
			}
		});
		task.execute();

	}


	private void inflateQuickLoginView() {
		// A stub inflates only once, so when it is gone the already inflated row is looked up by
		// id instead.
		if (rootView == null) {
			ViewStub vs = (ViewStub) attachedView.findViewById(R.id.sv_quick_vs);
			if (vs != null) {
				rootView = vs.inflate();
			} else {
				rootView = attachedView.findViewById(R.id.sv_quick_login_rl);
			}
			if (rootView != null) {//登录模式切换
				View modeSelectLayout = attachedView.findViewById(R.id.sv_login_mode_contain_layout);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) modeSelectLayout.getLayoutParams();
				// Places the login mode selector above the quick login row.
				lp.addRule(RelativeLayout.ABOVE, R.id.sv_quick_login_rl);
			}
		}
		if (rootView != null) {
			logoView = (SVFrescoImageView) rootView.findViewById(R.id.sv_logo_iv);
			nameView = (TextView) rootView.findViewById(R.id.sv_name_tv);

			//点击后先检查用户协议，再拉起一键登录页面并关闭当前页面
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkProtocolAccepted(activity)) {
						launchKugouApp();
					}
				}
			});
		}
	}

	private void bindAccount(KgAccountLoginEntity loginEntity) {
		if (loginEntity != null && rootView != null) {
			String img_url = loginEntity.getKgLoginHeadUrl();
			// Empty or GIF avatar URLs are blanked so the placeholder shows; for example "a.gif"
			// becomes "".
			if (TextUtils.isEmpty(img_url) || img_url.endsWith(".gif")) {
				img_url = "";
			}
			DraweeHelper.forView(logoView).load(img_url).placeholder(R.drawable.dk_pub_label_icon_head_168x168).show();
			nameView.setText(loginEntity.getKgLoginNickName());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (rootView != null) {
			rootView.setVisibility(hidden ? View.GONE: View.VISIBLE);
			if(!hidden) {
				// A show event is reported every time the row becomes visible.
				StatisticsReporter.onEvent("dk_kg_quick_login_show");
			}
		}
	}

	public void handleLoginIntent(Intent intent, LoginListener loginListener, LoginCallback loginCallback) {
		if (!isQuickLoginEnabled()) {
			return;
		}
		Uri uri = null;
		if(intent != null) {
			uri = intent.getData();
		}
		// Handles only intents carrying the scheme of the return URI set in launchKugouApp.
		if (uri != null && TextUtils.equals(uri.getScheme(), "kgshortvideo")) {
			String encodeJson = intent.getStringExtra("params");
			// With no params, a true "quick" extra counts as a cancel; with neither, nothing
			// happens.
			boolean close = intent.getBooleanExtra("quick", false);
			if (encodeJson != null && encodeJson.length() > 0) {
				if (loginListener != null) {
					loginListener.onLoginStarted();
				}
				byte[] buffers = Base64.decode(encodeJson, Base64.DEFAULT);//解密出来的是json对象
				String authJson = new String(buffers);

				Logger.log("pxfd-kugou fast login", "kugou json length = " + authJson.length());
				// Reads the app id and user id stored by KgAccountLoginEntity.parse; when they are
				// missing the defaults apply, so the id is 0.
				String appId = PreferenceUtil.get("kugou_login_appid", "YOUR_APP_ID");
				long kugouId = PreferenceUtil.get("kugou_login_kugouid",0l);
				UserHelper.loginWithJson(getActivity(), kugouId, authJson, appId, loginCallback);
				StatisticsReporter.onEvent("dk_kg_quick_login_ok");
			} else if (close) {
				if (loginListener != null) {
					loginListener.onLoginCancelled();
				}
				StatisticsReporter.onEvent("dk_kg_quick_login_cancel");
			}
		}
	}

	private void launchKugouApp() {
		boolean canResume = false;
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kugou://start.quicklogin"));
		// Return URI passed to the other app; handleLoginIntent matches its scheme.
		intent.putExtra("quick_login_uri", "kgshortvideo://start.quicklogin");
		intent.putExtra("quick_login_app_name", "示例短片");
		intent.putExtra("quick_login_source", 3);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Launch proceeds only if some activity resolves the intent; otherwise a toast is shown
		// and the row is hidden.
		if (!list.isEmpty()) {
			canResume = true;
		}

		if (canResume) {
			StatisticsReporter.onEvent("dk_kg_quick_login_click");
			try{
				getActivity().startActivity(intent);
				getActivity().finish();
			}catch (SecurityException se){
				// When the start is refused, the row is hidden so the user picks another login
				// method.
				se.printStackTrace();
				ToastUtils2.showTextToast(getActivity(),"启动示例音乐失败，请使用其他方式登录");
				onHiddenChanged(true);
			}

		} else {
			ToastUtils2.showTextToast(getActivity(),"启动示例音乐失败，请使用其他方式登录");
			onHiddenChanged(true);
		}
	}

	private boolean isQuickLoginEnabled() {
		// Remote config flag; it counts as enabled when unset.
		boolean enabled = DKConfigHelper.getFlag("enable_kg_quick_login", true);
		return enabled;
	}

	public void checkFirstLogin(Context context){
		// Sets firstLoginSuccess to true only when the stored value is false; a stored true leaves
		// the field as it was.
		boolean success = (Boolean) SpUtils.get(context,"key_first_login_success",false);
		if(!success){
			firstLoginSuccess=true;
		}
	}

	private boolean checkProtocolAccepted(Context context){
		if(!firstLoginSuccess){
			// Shows the user-protocol hint and blocks the launch.
			ToastUtils2.makeResToastWithGravity(context, R.string.sv_hint_login_about_user_protocol_text_tip, Gravity.CENTER);
			return false;
		}
		return true;
	}

	public void onEventMainThread(CheckedFlag flag){
		if(flag != null) {
			// Keeps the flag in step with the checked state carried by the event.
			firstLoginSuccess = flag.checked;
		}
	}

	/**
	 * Lets the host react when a returned login starts or is cancelled.
	 */
	public interface LoginListener {
		/**
		 * 登录开始
		 */
		void onLoginStarted();

		/**
		 * 登录取消
		 */
		void onLoginCancelled();
	}
}

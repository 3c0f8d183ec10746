/*
 * Lets a logged-in user edit their profile: avatar, sex, birthday, location, nickname and
 * signature. It reads the cached profile from UserSession into the rows. Tapping a row opens a
 * picker, an edit screen or the photo picker. When a picker returns, its callback writes the new
 * text into the row and calls submitUpdate, which sends a UserProfileUpdateRequest. That request
 * carries an UpdateResponse holding the field type and value. On success the value is copied into
 * the shared userInfo; on failure refreshFields puts back that one row from userInfo. The avatar
 * first goes from photo result to bitmap to upload, and only after the upload succeeds is the
 * profile update sent.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.login2.PhotoUploadHelper;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.modul.user.login2.UserInfoPicker;
import com.zaltatro.fanxing.core.modul.user.model.TypedValue2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserProfileUpdateRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.imageloader.RecyclingBitmapDrawable;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoActivity extends BaseUIActivity implements View.OnClickListener,
		com.zaltatro.fanxing.core.modul.user.login2.PhotoUploadHelper.Callback, UserInfoPicker.Listener {
	private SVFrescoImageView avatarView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView locationView;
	private TextView signView;
	private TextView idView;
	
	private UserInfoHolder userInfo;
	/**
	 * Server path of the last successfully uploaded avatar. It is null until onUploadSuccess runs,
	 * and the sex update also sends it as the logo argument.
	 */
	private String avatarPath;
	private Dialog progressDialog;

	private UserInfoPicker presenter;
	/**
	 * Maps the sex labels shown in the UI to the numeric codes sent to the server; sexName holds
	 * the same order as an array.
	 */
	private final Map<String, Integer> sexCodes = new HashMap<>(3);

	/**
	 * True only between onResume and onPause; showProgress reads it.
	 */
	private boolean resumed = false;

	/**
	 * Single selector values, not bit flags: refreshFields and submitUpdate compare them with ==,
	 * and typeNone means "all rows".
	 */
	private final int typeNone = 0;
	private final int typeAvatar = 1;
	private final int typeSex = 2;
	private final int typeBirthday = 3;
	private final int typeLocation = 4;

	@Override
	protected void onDestroy() {
		// The null check is needed because when the user is not logged in, onCreate finishes
		// without ever creating presenter.
		if (presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-out user only sees a toast and the screen closes; no views, maps or presenter
		// are set up on that path.
		if (!UserSession.isLoggedIn()) {
			ToastUtils2.makeTextToast(getActivity(), "请先登录");
			finish();
		} else {
			setBackButtonEnabled(true);
			setContentView(R.layout.fx_user_update_info_activity);
			userInfo = UserSession.getUserInfo();

			// These must be filled before refreshFields and before any sex pick, because parseSex
			// looks labels up here.
			sexCodes.put("保密", 0);
			sexCodes.put("男", 1);
			sexCodes.put("女", 2);
			
			initViews();
			refreshFields(typeNone);
			presenter = new UserInfoPicker(this);
			presenter.setListener(this);

			StatisticsReporter.report("dk_sv_info_edit_page_click", "1");
		}
	}

	@Override
	public void onUserStateChanged(int event) {
		super.onUserStateChanged(event);
		// userInfo is always re-read from the session, but the rows are redrawn only for events 1
		// and 2.
		userInfo = UserSession.getUserInfo();
		if (event == 1 || event == 2) {
			refreshFields(typeNone);
		}
	}

	private void initViews() {
		avatarView = (SVFrescoImageView) findView(R.id.fx_user_update_photo);
		nicknameView = (TextView) findView(R.id.fx_user_update_nickname);
		sexView = (TextView) findView(R.id.fx_user_update_sex);
		birthdayView = (TextView) findView(R.id.fx_user_update_birthday);
		locationView = (TextView) findView(R.id.fx_user_update_location);
		signView = (TextView) findView(R.id.fx_user_update_motto);
		idView = (TextView) findView(R.id.fx_user_update_id);
		idView.setTextIsSelectable(true);
		
		setViewClickListener(R.id.fx_user_update_location_line, this);
		setViewClickListener(R.id.fx_user_update_photo_line, this);
		setViewClickListener(R.id.fx_user_update_sex_line, this);
		setViewClickListener(R.id.fx_user_update_nickname_line, this);
		setViewClickListener(R.id.fx_user_update_birthday_line, this);
		setViewClickListener(R.id.fx_user_update_motto_line, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.fx_user_update_photo_line) { //修改头像
			Intent intent = PhotoSelectActivity.createPickIntent(getActivity(), false, TakingUserImageUtil.defaultCropOptions(this));
			startActivityForResult(intent, 16);
		} else if (id == R.id.fx_user_update_location_line) { //修改居住地
			// The location picker opens with two empty strings instead of the current location.
			presenter.showLocationPicker("", "");
		} else if (id == R.id.fx_user_update_sex_line) { //修改性别
			presenter.showSexPicker(sexView.getText().toString());
		} else if (id == R.id.fx_user_update_nickname_line) { //修改名称
			Intent intent = SVCommonFragmentActivity.createIntent(this, UpdateNickNameFragment.class.getName(), "昵称");
			// The edit screen is seeded with the nickname currently shown; its result comes back
			// through onEventMainThread.
			UpdateNickNameFragment.putNicknameExtras(intent, 1, nicknameView.getText().toString());
			startActivity(intent);
		} else if (id == R.id.fx_user_update_motto_line) { //修改签名
			Intent intent = SVCommonFragmentActivity.createIntent(this, UpdateNickNameFragment.class.getName(), "签名");
			UpdateNickNameFragment.putSignatureExtras(intent, UpdateNickNameFragment.TYPE_SIGNATURE, signView.getText().toString());
			startActivity(intent);

			StatisticsReporter.report("dk_sv_info_sign_click", "1");
		} else if (id == R.id.fx_user_update_birthday_line) { //修改出生年月
			presenter.showBirthdayPicker(birthdayView.getText().toString());

		}

	}

	@Override
	public void onLocationSelected(String loc) {
		locationView.setText(loc);
		submitUpdate(typeLocation);
	}

	@Override
	public void onSexSelected(String sex) {
		sexView.setText(sex);
		submitUpdate(typeSex);
	}

	@Override
	public void onBirthdayPicked(String birthday) {
		birthdayView.setText(birthday);
		submitUpdate(typeBirthday);
	}

	/**
	 * Receives nickname and signature results as TypedValue2 events. It only updates the row text;
	 * no request is sent here and userInfo is left unchanged.
	 */
	public void onEventMainThread(TypedValue2 event) {
		if (event != null) {
			if (event.type == TypedValue2.KIND_NICKNAME) {
				nicknameView.setText(event.value);
				StatisticsReporter.onEvent("dk_setting_edit_nickname_success");
			} else if (event.type == TypedValue2.KIND_SIGNATURE) {
				signView.setText(event.value);
			}
		}
	}

	/**
	 * Unknown or null labels fall back to 0, the first label. For example, "女" gives 2 and any
	 * other text gives 0.
	 */
	private int parseSex(String strSex) {
		int sex = 0;
		if (sexCodes.containsKey(strSex)) {
			sex = sexCodes.get(strSex);
		}
		return sex;
	}

	/**
	 * Out-of-range codes show the first label. For example, 2 gives "女", while 5 or -1 gives "保密".
	 */
	private String sexName(int sex) {
		String[] sexs = {"保密", "男", "女"};
		return sex < 0 || sex >= sexs.length ? sexs[0] : sexs[sex];
	}
	
	/**
	 * flags is a single type value. typeNone redraws every row, each other type redraws only its
	 * own row, and typeBirthday matches no branch, so it redraws nothing.
	 */
	private void refreshFields(int flags) {
		if (userInfo != null) {
			if (flags == typeLocation || flags == typeNone) {
				locationView.setText(userInfo.getLocation());
			}
			if (flags == typeSex || flags == typeNone) {
				sexView.setText(sexName(userInfo.getSex()));
			}
			if (flags == typeAvatar || flags == typeNone) {
				AvatarLoader.loadAvatarWithSize(avatarView, userInfo.getUserLogo(),
						R.drawable.dk_pub_label_icon_head2_160x160, R.drawable.dk_pub_label_icon_head3_160x160, "85x85");
			}

			if (flags == typeNone) {
				idView.setText("" + userInfo.getUserId());
				nicknameView.setText(userInfo.getNickName());
				// The signature comes from the separately cached mine-home entity, not from
				// userInfo; it is empty when that entity or its sign is missing.
				SVMineHomeEntity entity = UserSession.getMineHome();
				String sign = "";
				if (entity != null && !TextUtils.isEmpty(entity.sign)) {
					sign = entity.sign;
				}
				signView.setText(sign);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		StatisticsReporter.report("dk_sv_info_detail_exp", "1");
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also cleared on start, so the flag is false until onResume runs.
		resumed = false;
	}

	// 选择照片
	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 16 with result code 17 is treated as a picked photo; every other result is
		// ignored.
		if (requestCode == 16 && resultCode == 17) {
			handlePhotoResult(data);
		}

	}

	private void handlePhotoResult(Intent data) {
		if (data != null) {
			Bitmap newLogo = null;
			String action = data.getAction();
			// With the "inline-data" action the bitmap is carried in the "data" extra. Otherwise
			// the action string itself is parsed as an image Uri and decoded through MediaStore.
			if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
				newLogo = (Bitmap) data.getExtras().get("data");
			} else {
				Uri uri = Uri.parse(action);
				try {
					newLogo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
				} catch (Exception e) {
					// A decode error is only logged; newLogo stays null and the failure toast
					// below is shown.
					Logger.error(e.getMessage());
				}
			}

			if (newLogo == null) {
				toast = ToastUtils2.showTextToast(UpdateUserInfoActivity.this, "修改头像失败");
				return;
			}
			// The new bitmap is shown right away, before the upload finishes.
			avatarView.setImageDrawable(new RecyclingBitmapDrawable(getResources(), newLogo));
			PhotoUploadHelper photoUploadHelper = new PhotoUploadHelper(UpdateUserInfoActivity.this);
			// This activity is the upload callback, so onUploadSuccess or onUploadFail is the next
			// step.
			photoUploadHelper.upload("fxuserlogo", newLogo, true, true, this);
		}
	}

	@Override
	public void onUploadSuccess(String name, String absPath, long fileSize) {
		avatarPath = absPath;
		submitUpdate(typeAvatar);
	}

	@Override
	public void onUploadFail(Integer errorCode, String errorMessage) {
		toast = ToastUtils2.showTextToast(UpdateUserInfoActivity.this, "修改头像失败");
	}

	private void submitUpdate(int type) {
		UserProfileUpdateRequest request = new UserProfileUpdateRequest(this);
		// The dialog is shown before the branch, so every branch needs a matching hideProgress:
		// either from UpdateResponse or, for birthday, directly.
		showProgress();
		UpdateResponse response = new UpdateResponse();
		if (type == typeAvatar) { //修改头像
			response.setRequest(type, avatarPath);
			request.updateProfile(null, avatarPath, -1, null, response);

		} else if (type == typeBirthday) { //修改生日，不提交
			// For birthday the dialog is shown and hidden at once, no request is made, and the new
			// date exists only in the row text.
			hideProgress();

		} else if (type == typeLocation) { //修改居住地
			String loc = locationView.getText().toString();
			response.setRequest(type, loc);
			// Only location is sent; the other arguments are null or -1.
			request.updateProfile(null, null, -1, loc, response);
		} else if (type == typeSex) { //修改性别
			int sex = parseSex(sexView.getText().toString());
			response.setRequest(type, "" + sex);
			// The sex update also re-sends the nickname and location as currently shown, plus
			// avatarPath.
			request.updateProfile(nicknameView.getText().toString(), avatarPath, sex, locationView.getText().toString(), response);
		}
	}

	private void showProgress() {
		// Shows the dialog when the activity is not finished or is resumed. One dialog is created
		// lazily and reused, and it is not shown a second time while already visible.
		if (!isActivityFinished() || resumed) {
			if (progressDialog == null) {
				progressDialog = DialogUtils.createLoadingDialog(getActivity());
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	private void hideProgress () {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * One instance is made per request, so the type and value recorded at submit time are what the
	 * callback applies, even if the rows change meanwhile.
	 */
	private class UpdateResponse extends BaseProtocol.ProtocolCallback {
		final long startTime = System.currentTimeMillis();
		private String requestValue;
		private int requestType;

		public void setRequest(int type, String value) {
			requestType = type;
			requestValue = value;
		}

		@Override
		public void onSuccess(String url) {
			// Results that arrive after the activity has finished, or when userInfo is null, are
			// ignored.
			if (!isActivityFinished() && userInfo != null) {
				hideProgress();
				if (requestType == typeBirthday) { //修改生日

				} else if (requestType == typeLocation) { //修改居住地
					userInfo.setLocation(requestValue);
					locationView.setText(userInfo.getLocation());
					StatisticsReporter.onEvent("dk_setting_edit_city_success");
				} else if (requestType == typeAvatar) { //修改头像
					// requestValue is the uploaded path, which is turned into an image URL before
					// it is stored as the logo.
					userInfo.setUserLogo(ImageUrlResolver.resolveImageUrl(getApplicationContext(), requestValue));

					AvatarLoader.loadAvatar(avatarView, userInfo.getUserLogo());
					StatisticsReporter.onEvent("dk_setting_update_header_success");
				} else if (requestType == typeSex) { //修改性别
					try {
						// requestValue was built as "" + sex, so it parses back to the code sent,
						// for example "1" gives 1.
						userInfo.setSex(Integer.parseInt(requestValue));
						sexView.setText(sexName(userInfo.getSex()));
					} catch (Exception e) {
					}
					StatisticsReporter.onEvent("dk_setting_edit_sex_success");
				}

				toast = ToastUtils2.showTextToast(getApplicationContext(), "修改成功");
			}
		}

		@Override
		public void onNetworkError() {
			if (!isActivityFinished()) {
				hideProgress();
				// Restores only the row that was being changed from the unchanged userInfo,
				// undoing the optimistic text set by the picker callback.
				refreshFields(requestType);
				toast = ToastUtils2.showResToast(getApplicationContext(), R.string.fx_common_no_network);
			}
		}

		@Override
		public void onFail(Integer errorCode, String errorMessage) {
			if (!isActivityFinished()) {
				hideProgress();
				refreshFields(requestType);

				UserHelper.saveAccountInfo(getActivity(), null);
				// Falls back to the generic "修改失败" text when the server gives no message.
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = "修改失败";
				}
				toast = ToastUtils2.showTextToast(getApplicationContext(), errorMessage);
			}
		}
	}
}

/*
 * A screen that edits either the user's nickname or signature, picked by an int type in its
 * arguments; the argument keys match those the two static helpers write into an Intent. onCreate
 * reads those values, onViewCreated puts a Done button in the host activity's title bar and fills
 * the edit field, and Done validates the text and sends one of two update requests behind a shared
 * loading dialog. On success the new value is posted on EventBus as a TypedValue2 and the activity
 * finishes. The host activity must be a BaseUIActivity, because addDoneButton casts it.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.model.TypedValue2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol.ProtocolCallback;
import com.zaltatro.fanxing.core.protocol.account.UserProfileUpdateRequest;
import com.zaltatro.fanxing.core.protocol.account.UserSignUpdateRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

import de.greenrobot.event.EventBus;

public class UpdateNickNameFragment extends BaseFragment
{
	/**
	 * Type codes stored under KEY_EXTRA_TYPE; 0, the default when the key is absent, matches
	 * neither, so the field is not filled and Done does nothing.
	 */
	public static int TYPE_NICKNAME = 0x1; // 昵称
	public static int TYPE_SIGNATURE = 0x2; // 签名
	private int fromSource = 0;
	private int editType = 0; // 默认0

	private Dialog loadingDialog;
	private String initialValue = "";
	private EditText nicknameEdit;

	/**
	 * Writes the same three keys onCreate reads; a null intent is left untouched.
	 */
	public static void putNicknameExtras(final Intent data, int from, String nickname) {
		if (data != null) {
			data.putExtra("KEY_EXTRA_FROM", from);
			data.putExtra("KEY_EXTRA_VALUE", nickname);
			data.putExtra("KEY_EXTRA_TYPE", TYPE_NICKNAME);
		}
	}

	public static void putSignatureExtras(final Intent data, int from, String signature) {
		if (data != null) {
			data.putExtra("KEY_EXTRA_FROM", from);
			data.putExtra("KEY_EXTRA_VALUE", signature);
			data.putExtra("KEY_EXTRA_TYPE", TYPE_SIGNATURE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// copy extra data
		fromSource = getArguments().getInt("KEY_EXTRA_FROM", 0);
		editType = getArguments().getInt("KEY_EXTRA_TYPE", 0);
		initialValue = getArguments().getString("KEY_EXTRA_VALUE", "");
		// For a signature, the passed value is kept only when the session profile exists and has a
		// non-empty sign; otherwise editing starts blank.
		if (editType == TYPE_SIGNATURE)
		{
			SVMineHomeEntity mineHome = UserSession.getMineHome();
			if (mineHome == null || TextUtils.isEmpty(mineHome.sign))
				initialValue = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sv_update_nickname_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addDoneButton();
		nicknameEdit = (EditText) findView(view, R.id.sv_nickname_edit_view);
		findViewAndListen(view, R.id.sv_text_clear_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nicknameEdit.setText("");
			}
		});
		if (editType == TYPE_SIGNATURE)
		{
			// The 25-character cap also applies to setText in bindEditText, so a longer initial
			// signature is cut to 25.
			nicknameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25)
			{
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
				{
					// Checked before the edit is applied, so the toast appears on any edit tried
					// while the field already holds 25 characters, deletions included.
					if (nicknameEdit.length() == 25)
					{
						ToastUtils2.makeTextToast(getContext(), "请保持字数在25以内");
					}
					return super.filter(source, start, end, dest, dstart, dend);
				}
			} });
			nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Consumes hardware Enter key events so they don't act on the signature field;
					// soft-keyboard actions arrive with a null event and return false.
					return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				}
			});
		}
		bindEditText();
		ScreenUtils.adjustStatusBar(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog still shown from a request that was in flight when the fragment went
		// away.
		dismissLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (editType == TYPE_SIGNATURE)
		{
			// Reported on every resume, so coming back to the page counts as another exposure.
			StatisticsReporter.report("dk_sv_info_sign_edit_page_exp", "1");
		}
	}

	private void bindEditText() {
		if (editType == TYPE_NICKNAME)
			nicknameEdit.setText(initialValue);
		else if (editType == TYPE_SIGNATURE)
		{
			nicknameEdit.setText(initialValue);
			nicknameEdit.setHint("字数小于25个字");
		}

		// Example: a 30-character signature is cut to 25 by the filter and the cursor lands at 25;
		// a nickname "abc" puts the cursor at 3.
		int len = Math.min(nicknameEdit.getText().length(), 25);

		if (editType == TYPE_SIGNATURE)
			nicknameEdit.setSelection(len);
		else
			nicknameEdit.setSelection(initialValue.length());
	}

	/**
	 * Adds a full-height "完成" label to the title bar, padded 10dp on the left and 15dp on the
	 * right.
	 */
	public void addDoneButton() {
		TextView tvDone = new TextView(getContext());
		tvDone.setText("完成");
		tvDone.setTextColor(getContext().getResources().getColor(R.color.dk_c_666666));
		tvDone.setGravity(Gravity.CENTER);
		tvDone.setPadding(ScreenUtils.dpToPx(getContext(), 10.0F), 0, ScreenUtils.dpToPx(getContext(), 15.0F), 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		((BaseUIActivity) getActivity()).addTitleBarView(tvDone, params);
		tvDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, so the request carries whatever is in the field at that
				// moment.
				final String text = nicknameEdit.getText().toString();
				if (editType == TYPE_NICKNAME)
					submitNickname(text);
				else if (editType == TYPE_SIGNATURE)
				{
					submitSignature(text);
					// Reported after submitSignature whether or not validation passed.
					StatisticsReporter.report("dk_sv_info_sign_edit_done", "1");
				}
			}
		});
	}

	private void submitNickname(final String nickname) {
		if (validateNickname(nickname)) {
			sendNicknameUpdate(TYPE_NICKNAME, nickname);
		}
	}

	/**
	 * Unlike the nickname path, this uses its own callback, which also writes the new sign into
	 * the session profile.
	 */
	private void submitSignature(final String motto) {
		if (validateSignature(motto)) {

			showLoading();
			UserSignUpdateRequest script = new UserSignUpdateRequest(getContext());
			script.updateSign(motto, new ProtocolCallback() {

				@Override
				public void onSuccess(String result) {
					// When viewCreated is false it skips everything, including dismissing the
					// dialog; onDestroy dismisses it instead.
					if (!viewCreated) {
						return;
					}
					if (Logger.enabled)
						Logger.debug("UpdateNickNameFragment", "result: " + result);

					SVMineHomeEntity mineHome = UserSession.getMineHome();
					if (mineHome != null)
						mineHome.sign = motto;
					EventBus.getDefault().post(new TypedValue2(TYPE_SIGNATURE, motto));
					dismissLoading();
					ToastUtils2.makeTextToast(getContext(), "更新成功");
					StatisticsReporter.report("dk_sv_info_sign_edit_done_ok", "1");

					getActivity().finish();
				}

				@Override
				public void onNetworkError() {
					// Routes a network error through onFail with a fixed code and message, so it
					// takes the same toast-and-dismiss path.
					onFail(600001, "当前没有网络,请检查网络设置");
				}

				@Override
				public void onFail(Integer errorCode, String errorMessage) {
					// An empty error message only closes the dialog, with no toast.
					if (!TextUtils.isEmpty(errorMessage))
						ToastUtils2.makeTextToast(getContext(), errorMessage);
					dismissLoading();
				}
			});

		}
	}

	/**
	 * Rules are checked in order and the first one that StringValidate reports as failing supplies
	 * the toast text. For example, an empty nickname stops at the first rule; the length rule gets
	 * the bounds 3 and 15.
	 */
	private boolean validateNickname(final String nickname) {
		int invalidMsgRid = 0;
		boolean success = true;
		ValidateRule<Integer>[] validates = new ValidateRule[] {
				new ValidateRule<Integer>("isEmpty", R.string.fx_reg_tip_nickname, new Object[] { nickname }),
				new ValidateRule<Integer>(false, "validateLength", R.string.fx_reg_tip_nickname_length, new Object[] { nickname, 3, 15 }),
				new ValidateRule<Integer>(false, "chineseAndLetterAndNumber", R.string.fx_reg_tip_not_nickname, new Object[] { nickname }), };
		for (ValidateRule<Integer> validate : validates) {
			if (StringValidate.validate(validate)) {
				invalidMsgRid = validate.messageId;
				success = false;
				break;
			}
		}
		if (!success) {
			ToastUtils2.makeResToast(getActivity(), invalidMsgRid);
		}
		return success;
	}

	/**
	 * A single length rule with bounds 0 and 100; the input filter already stops typing at 25.
	 */
	private boolean validateSignature(final String motto) {
		int invalidMsgRid = 0;
		boolean success = true;

		ValidateRule<Integer>[] validates = new ValidateRule[] {
				new ValidateRule<Integer>(false, "validateLength", R.string.dk_toast_user_motto_length, new Object[] { motto, 0, 100 }) };

		for (ValidateRule<Integer> validate : validates) {
			if (StringValidate.validate(validate)) {
				invalidMsgRid = validate.messageId;
				success = false;
				break;
			}
		}
		if (!success) {
			ToastUtils2.makeResToast(getActivity(), invalidMsgRid);
		}
		return success;
	}

	/**
	 * Carries the request's type and value so onSuccess can post the matching TypedValue2 kind.
	 * Each handler returns early while the activity is finishing, and leaves the dialog to
	 * onDestroy.
	 */
	class UpdateResultCallback extends ProtocolCallback {
		private int requestType;// 请求类型
		private String requestValue;// 请求参数

		public UpdateResultCallback(int type, String value) {
			requestType = type;
			requestValue = value;
		}

		@Override
		public void onSuccess(String result) {
			if (isActivityFinishing()) {
				return;
			}

			dismissLoading();
			// toast is a field not declared in this file; it is assigned in all three handlers.
			toast = ToastUtils2.showTextToast(getActivity(), "修改成功");
			if (requestType == TYPE_NICKNAME)
				EventBus.getDefault().post(new TypedValue2(TypedValue2.KIND_NICKNAME, requestValue));
			else if (requestType == TYPE_SIGNATURE)
				EventBus.getDefault().post(new TypedValue2(TypedValue2.KIND_SIGNATURE, requestValue));

			getActivity().finish();
		}

		@Override
		public void onNetworkError() {
			if (isActivityFinishing()) {
				return;
			}

			dismissLoading();
			toast = ToastUtils2.showResToast(getActivity(), R.string.fx_common_no_network);
		}

		@Override
		public void onFail(Integer errorCode, String errorMessage) {
			if (isActivityFinishing()) {
				return;
			}

			dismissLoading();
			if (TextUtils.isEmpty(errorMessage)) {
				// Falls back to a generic failure message when the server supplies none.
				errorMessage = "修改失败";
			}
			toast = ToastUtils2.showTextToast(getActivity(), errorMessage);
		}
	}

	/**
	 * Only the value goes to updateProfile, with the other profile fields passed as null or -1;
	 * type is used only by the callback.
	 */
	private void sendNicknameUpdate(final int type, final String parmValue) {
		showLoading();
		UserProfileUpdateRequest script = new UserProfileUpdateRequest(getContext());
		UpdateResultCallback response = new UpdateResultCallback(type, parmValue);
		script.updateProfile(parmValue, null, -1, null, response);
	}

	/**
	 * The dialog is created once and reused; it is shown only when not already visible, so
	 * repeated Done taps don't show it twice.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getContext());
		}
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never created.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}

/*
 * Lets a signed-in user change their password by typing the old password, a new one and a
 * confirmation. The finish button stays enabled only while all three inputs hold text. A tap runs
 * an ordered list of validation rules and shows the message of the first rule that fails. If all
 * pass, the inputs are trimmed and the new password is compared with the confirmation. On a match,
 * the old and new passwords are hashed and sent through UserHelper with the session user id.
 * Success returns to the settings main screen, and failure shows a toast.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.R;

public class SVUpdatePwdFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Old, new and confirmation password inputs; the enable check, validation and submission each
	 * read their current text.
	 */
	private FXInputEditText oldPwdInput, newPwdInput, confirmPwdInput;

	private Button finishButton;
	/**
	 * Each checkbox switches the visibility of one input; viewModeListener picks the input by the
	 * checkbox's view id.
	 */
	private CheckBox oldPwdViewToggle, newPwdViewToggle, confirmPwdViewToggle;
	/**
	 * Built on the first showProgress call and reused afterward; dismissProgress does nothing
	 * while it is still null.
	 */
	private Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sv_update_pwd_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All inputs and the button are assigned before any listener is attached, because both
		// listeners dereference every one of them on each callback.
		oldPwdInput = findView(view, R.id.sv_old_pwd_input);
		newPwdInput = findView(view, R.id.sv_new_pwd_input);
		confirmPwdInput = findView(view, R.id.sv_confirm_pwd_input);

		oldPwdViewToggle = findView(view, R.id.sv_old_cb_pwd_view_mode);
		newPwdViewToggle = findView(view, R.id.sv_new_cb_pwd_view_mode);
		confirmPwdViewToggle = findView(view, R.id.sv_confirm_cb_pwd_view_mode);

		finishButton = findView(view, R.id.sv_pwd_finish_btn);

		oldPwdViewToggle.setOnCheckedChangeListener(viewModeListener);
		newPwdViewToggle.setOnCheckedChangeListener(viewModeListener);
		confirmPwdViewToggle.setOnCheckedChangeListener(viewModeListener);

		finishButton.setOnClickListener(this);

		oldPwdInput.setOnTextChanged(inputTextListener);
		newPwdInput.setOnTextChanged(inputTextListener);
		confirmPwdInput.setOnTextChanged(inputTextListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sv_pwd_finish_btn) {
			// First holds pass or fail; on failure, second holds the string resource of the first
			// rule that failed.
			IntPair<Boolean, Integer> ret = validatePasswords();
			boolean isPass = ret.getFirst();
			if (isPass) {
				ViewUtils.disableClickFor(finishButton, 1000L);
				submitPasswordUpdate();
			} else {
				ToastUtils2.makeResToast(getActivity(), ret.getSecond());
			}
		}
	}

	/**
	 * Fires on a text change in any of the three inputs and rechecks all of them, so clearing only
	 * the confirmation disables the button even when the other two are filled.
	 */
	FXInputEditText.OnTextChangedListener inputTextListener = new FXInputEditText.OnTextChangedListener() {

		@Override
		public void onTextChanged(String text) {

			if (oldPwdInput.getText().length() > 0 && newPwdInput.getText().length() > 0 && confirmPwdInput.getText().length() > 0) {
				finishButton.setEnabled(true);
			} else {
				finishButton.setEnabled(false);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener viewModeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			TransformationMethod method;
			// Checked shows the text as typed; unchecked masks it with the password
			// transformation.
			if (isChecked) {
				method = HideReturnsTransformationMethod.getInstance();
			} else {
				method = PasswordTransformationMethod.getInstance();
			}
			// Any other id leaves every input unchanged.
			final int id = buttonView.getId();
			if (id == R.id.sv_old_cb_pwd_view_mode) {
				oldPwdInput.getEditText().setTransformationMethod(method);
			} else if (buttonView.getId() == R.id.sv_new_cb_pwd_view_mode) {
				newPwdInput.getEditText().setTransformationMethod(method);
			} else if (buttonView.getId() == R.id.sv_confirm_cb_pwd_view_mode) {
				confirmPwdInput.getEditText().setTransformationMethod(method);
			}
		}
	};

	/**
	 * 验证密码
	 */
	@SuppressWarnings("unchecked")
	public IntPair<Boolean, Integer> validatePasswords() {
		boolean isPass = true;
		int msgId = 0;
		String oldpwd = oldPwdInput.getText();
		String pwd = newPwdInput.getText();
		String pwdConfirm = confirmPwdInput.getText();

		// Rules run in array order, so an empty old password is reported before anything about the
		// new one. The length bounds 6 and 16 apply to the new password only, and the confirmation
		// gets the empty and letters-and-numbers checks.
		ValidateRule<Integer>[] validates = new ValidateRule[] { new ValidateRule<Integer>("isEmpty", R.string.fx_reg_modify_old_pass_null, oldpwd), new ValidateRule<Integer>("isEmpty", R.string.fx_reg_modify_new_pass_null, pwd),
				new ValidateRule<Integer>(false, "validateLength", R.string.fx_reg_tip_pwd_length, new Object[] { pwd, 6, 16 }), new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word, pwd),
				// 确认密码
				new ValidateRule<Integer>("isEmpty", R.string.fx_reg_tip_pwd_confirm_null, pwdConfirm), new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word, pwdConfirm), };
		for (ValidateRule<Integer> v : validates) {
			// A true result from StringValidate.validate marks the rule as failed. The loop then
			// stops, so msgId holds exactly one message, and it stays 0 when every rule passes.
			if (StringValidate.validate(v)) {
				isPass = false;
				msgId = v.errorTip.intValue();
				break;
			}
		}
		return new IntPair<Boolean, Integer>(isPass, msgId);
	}

	@SuppressWarnings("unchecked")
	private void submitPasswordUpdate() {
		// Trimming happens here, so "abc123 " and "abc123" match in the equality check below and
		// produce the same hash.
		String oldpwd = oldPwdInput.getText().trim();
		String pwd = newPwdInput.getText().trim();
		String pwdConfirm = confirmPwdInput.getText().trim();
		// On a mismatch only a toast is shown and no request is sent.
		if (!pwd.equals(pwdConfirm)) {
			ToastUtils2.showResToast(getActivity(), R.string.fx_register_input_pass_not_right);
		} else {
			oldPwdInput.clearFocus();
			newPwdInput.clearFocus();
			confirmPwdInput.clearFocus();
			// Only the old and new passwords are sent, each as its MD5 digest; the confirmation is
			// used only for the equality check above.
			oldpwd = Md5Utils.md5(oldpwd);
			pwd = Md5Utils.md5(pwd);

			showProgress();
			
			UserHelper.changePassword(getContext(), UserSession.getKugouId(), oldpwd, pwd, new UserHelper.PasswordCallback() {
				
				@Override
				public void onSuccess() {
					// Returns early when isActivityFinishing reports true, before any of the
					// getActivity-based UI calls below.
					if(isActivityFinishing())return;
					StatisticsReporter.onEvent("dk_setting_edit_psw_success");
					dismissProgress();
					ToastUtils2.showResToast(getActivity(), R.string.fx_settting_modify_pass_sucess);
					Intent intent = new Intent(getActivity(), SettingMainActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing settings main screen in the task
					// is brought forward and the screens above it are removed; this activity is
					// then finished too.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
				
				@Override
				public void onFail(String errorMsg) {
					if(isActivityFinishing())return;
					// Null and empty messages both fall back to the generic failure string. The
					// equals call is made on the literal, so a null errorMsg does not throw.
					if ("".equals(errorMsg) || null==errorMsg) {
						ToastUtils2.showResToast(getActivity(), R.string.fx_settting_modify_pass_faile);
					} else {
						ToastUtils2.showTextToast(getActivity(), errorMsg);
					}
					dismissProgress();
				}
			});

		}

	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		// The first call builds the dialog through DialogUtils; later calls re-show the stored
		// instance instead of building another.
		if (progressDialog == null) {
			progressDialog = DialogUtils.createProgressDialog(getActivity(), true);
		} else {
			progressDialog.show();
		}
	}
}

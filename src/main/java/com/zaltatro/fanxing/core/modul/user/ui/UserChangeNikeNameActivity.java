/*
 * Collects a new nickname, checks it against three rules in order, and on success posts the raw
 * String on the default EventBus and closes. The rules are: not empty, length 3 to 15, and only
 * Chinese characters, letters or digits. When a rule fails, that rule's message is shown as a
 * toast and the screen stays open.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

public class UserChangeNikeNameActivity extends BaseUIActivity implements View.OnClickListener {
	private FXInputEditText nameInput;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_user_change_nikenamt_activity);
		setTitle("修改昵称");
		setBackButtonEnabled(true);
		nameInput = (FXInputEditText) findViewById(R.id.fx_new_nike_name);
		confirmButton = (Button) findViewById(R.id.fx_btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fx_btn_confirm) {
			String newNikeName = nameInput.getText();
			if (validateNickname(newNikeName)) {
				// Posts the plain String, so a subscriber must accept String events to receive the
				// nickname.
				EventBus.getDefault().post(newNikeName);
				finish();
			}
		}
	}

	/**
	 * StringValidate.validate returning true counts as a failure here. The loop stops at the first
	 * failing rule, so only that rule's message is shown; for example, an empty name reports
	 * fx_reg_tip_nickname and never reaches the length check.
	 */
	private boolean validateNickname(String nickname) {
		boolean flag = true;
		int invalidMsgRid = 0;
		ValidateRule<Integer>[] validates = new ValidateRule[]{
				//不能为空
				new ValidateRule<>("isEmpty", R.string.fx_reg_tip_nickname, new Object[]{nickname}),
				//长度
				new ValidateRule<>(false, "validateLength", R.string.fx_reg_tip_nickname_length,
						new Object[]{nickname, 3, 15}),
				//是合法的昵称
				new ValidateRule<>(false, "chineseAndLetterAndNumber", R.string.fx_reg_tip_not_nickname,
						new Object[]{nickname})
		};

		for (ValidateRule<Integer> v : validates) {
			if (StringValidate.validate(v)) {
				flag = false;
				invalidMsgRid = v.messageId;
				break;
			}
		}
		if (!flag) {
			ToastUtils2.makeResToast(getActivity(), invalidMsgRid);
		}
		return flag;
	}

}

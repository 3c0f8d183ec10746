/*
 * Password-change form with a new-password field and a confirm field. Each field has a checkbox
 * that shows or masks its text through one shared listener. Tapping finish runs validatePassword.
 * Its ordered rule table returns either a pass or the message of the first rule that trips. A pass
 * briefly disables the button and calls submitPassword; a failure shows the message as a toast.
 */
package com.zaltatro.fanxing.modul.setting.ui;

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
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateRule;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;

public class SVModifyPwdFragment extends BaseFragment implements
        View.OnClickListener {

    private FXInputEditText newPwdInput;
    private FXInputEditText confirmPwdInput;
    private Button finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("ResourceType")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_modify_pwd_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newPwdInput = (FXInputEditText) findView(view, R.id.sv_new_pwd_input);
        confirmPwdInput = (FXInputEditText) findView(view, R.id.sv_confirm_pwd_input);
        CheckBox mNewCheckBox = (CheckBox) findView(view, R.id.sv_new_cb_pwd_view_mode);
        CheckBox mConfirmCheckBox = (CheckBox) findView(view, R.id.sv_confirm_cb_pwd_view_mode);
        finishButton = (Button) findView(view, R.id.sv_pwd_finish_btn);
        mNewCheckBox.setOnCheckedChangeListener(visibilityListener);
        mConfirmCheckBox.setOnCheckedChangeListener(visibilityListener);
        // Only the finish button is a click target; the checkboxes report through
        // visibilityListener instead.
        finishButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_pwd_finish_btn) {
            // The first value is pass or fail; the second is the string resource to show when it
            // fails.
            IntPair<Boolean, Integer> validate = validatePassword();
            if (validate.getFirst()) {
                // Blocks repeat taps for 1000 ms.
                ViewUtils.disableClickFor(finishButton, 1000L);
                submitPassword();
            } else {
                ToastUtils2.makeResToast(getActivity(), validate.getSecond());
            }
        }

    }

    /**
     * Rules run in table order and the first one for which StringValidate.validate returns true
     * supplies the message. For example, empty new and confirm fields yield (false,
     * fx_regpho_pwd_null), because the first rule stops the loop. When no rule trips, the result
     * is (true, 0). The new password also gets a 6–16 length rule. The confirm field is checked
     * only for emptiness and letters-and-numbers.
     */
    public IntPair<Boolean, Integer> validatePassword() {
        boolean isPass = true;
        // Stays 0 on a pass, since no message is needed.
        int strResId = 0;
        String pwd = newPwdInput.getText();
        String pwdConfirm = confirmPwdInput.getText();
        ValidateRule<Integer> validates[] = new ValidateRule[]{
                // 新的密码
                new ValidateRule<Integer>("isEmpty", R.string.fx_regpho_pwd_null, new Object[]{pwd}),
                new ValidateRule<Integer>(false, "validateLength", R.string.fx_reg_tip_pwd_length, new Object[]{pwd, 6, 16}),
                new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word, new Object[]{pwd}),
                // 再次输入密码
                new ValidateRule<Integer>("isEmpty", R.string.fx_reg_tip_pwd_confirm_null, new Object[]{pwdConfirm}),
                new ValidateRule<Integer>(false, "lettersAndNumbers", R.string.fx_reg_tip_not_word,
                        new Object[]{pwdConfirm})};

        for (ValidateRule<Integer> v : validates) {
            if (StringValidate.validate(v)) {
                strResId = v.message;
                isPass = false;
                break;
            }
        }
        return new IntPair<Boolean, Integer>(isPass, strResId);
    }

    private void submitPassword() {

    }

    /**
     * One listener serves both checkboxes and picks the field by checkbox id. Checked shows plain
     * text through HideReturnsTransformationMethod; unchecked masks it with
     * PasswordTransformationMethod.
     */
    CompoundButton.OnCheckedChangeListener visibilityListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TransformationMethod t = isChecked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance();
            int id = buttonView.getId();
            if (id == R.id.sv_new_cb_pwd_view_mode) {
                newPwdInput.getEditText().setTransformationMethod(t);
            } else if (id == R.id.sv_confirm_cb_pwd_view_mode) {
                confirmPwdInput.getEditText().setTransformationMethod(t);
            }
        }

    };

}

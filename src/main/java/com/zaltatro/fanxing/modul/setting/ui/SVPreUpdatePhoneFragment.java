package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * The first step of changing the bound phone: it shows the number bound now (KEY_USER_PHONE,
 * masked) and leads to SVGetValidateCodeFragment, which verifies that number by SMS before the new
 * one is bound.
 */
public class SVPreUpdatePhoneFragment extends BaseFragment {

    private String phone = "";
    private int fromSource = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("KEY_USER_PHONE", "");
            fromSource = args.getInt("KEY_FROM_SOURCE", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad * 2, pad, pad);

        TextView phoneText = new TextView(context);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phoneText.setTextColor(Color.WHITE);
        phoneText.setText("当前绑定手机号：" + mask(phone));
        root.addView(phoneText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button changeButton = new Button(context);
        changeButton.setText("更换手机号");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(changeButton, lp);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerifyOldPhone();
            }
        });
        return root;
    }

    private void openVerifyOldPhone() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = SVCommonFragmentActivity.createIntent(getActivity(),
                SVGetValidateCodeFragment.class.getName(), "验证原手机号");
        intent.putExtra("KEY_USER_PHONE", phone);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        startActivity(intent);
        getActivity().finish();
    }

    private static String mask(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        return number.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}

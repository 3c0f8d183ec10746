package com.zaltatro.fanxing.core.modul.user.login2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * The pickers of the profile screen: location (a province / region of China), sex (保密, 男, 女) and
 * birthday ("yyyy-MM-dd", not in the future). The choice goes to the listener.
 */
public class UserInfoPicker {

    public interface Listener {
        void onLocationSelected(String location);

        void onSexSelected(String sex);

        void onBirthdayPicked(String birthday);
    }

    /** Labels in the order of the sex codes 0, 1, 2. */
    public static final String[] SEX_NAMES = {"保密", "男", "女"};

    public static final String[] PROVINCES = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
            "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南",
            "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾"};

    private final Activity activity;
    private Listener listener;
    private Dialog dialog;

    public UserInfoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean canShow() {
        return activity != null && !activity.isFinishing();
    }

    private void show(Dialog d) {
        dismiss();
        dialog = d;
        d.show();
    }

    public void showLocationPicker(String province, String city) {
        if (!canShow()) {
            return;
        }
        int checked = -1;
        for (int i = 0; i < PROVINCES.length; i++) {
            if (!TextUtils.isEmpty(province) && province.startsWith(PROVINCES[i])) {
                checked = i;
            }
        }
        show(new AlertDialog.Builder(activity)
                .setTitle("所在地")
                .setSingleChoiceItems(PROVINCES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null) {
                            listener.onLocationSelected(PROVINCES[which]);
                        }
                    }
                })
                .create());
    }

    public void showSexPicker(String current) {
        if (!canShow()) {
            return;
        }
        int checked = -1;
        for (int i = 0; i < SEX_NAMES.length; i++) {
            if (SEX_NAMES[i].equals(current)) {
                checked = i;
            }
        }
        show(new AlertDialog.Builder(activity)
                .setTitle("性别")
                .setSingleChoiceItems(SEX_NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null) {
                            listener.onSexSelected(SEX_NAMES[which]);
                        }
                    }
                })
                .create());
    }

    /** current: "yyyy-MM-dd" to start from; anything else starts from 1995-01-01. */
    public void showBirthdayPicker(String current) {
        if (!canShow()) {
            return;
        }
        int year = 1995;
        int month = 0;
        int day = 1;
        if (current != null && current.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] p = current.split("-");
            year = Integer.parseInt(p[0]);
            month = Integer.parseInt(p[1]) - 1;
            day = Integer.parseInt(p[2]);
        }
        DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onBirthdayPicked(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
                }
            }
        }, year, month, day);
        picker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        show(picker);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void release() {
        dismiss();
        listener = null;
    }
}

package com.zaltatro.fanxing.modul.keyboard.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * An in-app number pad (1-9, 0 and delete) at the bottom of a page, for typing SMS codes without
 * the system keyboard. It is placed in the page's root view when that is a FrameLayout, else in
 * the activity's content frame.
 */
public class NumberKeyboard {
    private final View root;
    private final Activity activity;
    private GridLayout pad;
    private KeyboardListener keyboardListener;

    public NumberKeyboard(View root, Activity activity) {
        this.root = root;
        this.activity = activity;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /** Builds the pad, puts it on the page and shows it. */
    public void open() {
        if (pad == null) {
            pad = buildPad();
            ViewGroup host = findHost();
            if (host != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                host.addView(pad, lp);
            }
        }
        show();
    }

    public void show() {
        if (pad == null) {
            open();
            return;
        }
        pad.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (pad != null) {
            pad.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return pad != null && pad.getVisibility() == View.VISIBLE;
    }

    private ViewGroup findHost() {
        if (root instanceof FrameLayout) {
            return (ViewGroup) root;
        }
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                return (ViewGroup) content;
            }
        }
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    private GridLayout buildPad() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(3);
        grid.setBackgroundColor(0xFFF2F2F2);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, activity.getResources().getDisplayMetrics());
        int width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        for (final String key : keys) {
            TextView button = new TextView(activity);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.BLACK);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 22 : 16);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = width;
            lp.height = height;
            grid.addView(button, lp);
            if (key.length() == 0) {
                continue;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keyboardListener == null) {
                        return;
                    }
                    if (key.length() == 1) {
                        keyboardListener.onKeyInput(key);
                    } else {
                        keyboardListener.onKeyDelete();
                    }
                }
            });
        }
        return grid;
    }
}

package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.cache.CacheUtils;
import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * The "clear cache" page of the settings, shown in SVCommonFragmentActivity: it shows how much
 * the app's cache holds and clears it on request. Counting and clearing run off the main thread.
 */
public class AppCacheFragment extends BaseFragment {

    private TextView sizeText;
    private Button clearButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Opens the page; extras, when given, are passed on to it. */
    public static void show(Context context, Bundle extras) {
        Intent intent = SVCommonFragmentActivity.createIntent(context, AppCacheFragment.class.getName(), "清除缓存");
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad * 2, pad, pad);

        sizeText = new TextView(context);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sizeText.setTextColor(Color.WHITE);
        sizeText.setText("正在计算缓存大小…");
        root.addView(sizeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        clearButton = new Button(context);
        clearButton.setText("清除缓存");
        clearButton.setEnabled(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(clearButton, lp);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countCache();
    }

    private void countCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] size = CacheUtils.getCacheSize();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSize(size[1]);
                    }
                });
            }
        }, "app-cache-count").start();
    }

    private void clearCache() {
        clearButton.setEnabled(false);
        sizeText.setText("正在清除…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtils.clearCache();
                final long[] size = CacheUtils.getCacheSize();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSize(size[1]);
                    }
                });
            }
        }, "app-cache-clear").start();
    }

    private void showSize(long bytes) {
        if (!isAdded() || sizeText == null) {
            return;
        }
        sizeText.setText("缓存大小：" + Formatter.formatFileSize(getActivity(), bytes));
        clearButton.setEnabled(bytes > 0);
    }

    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

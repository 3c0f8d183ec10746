package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Developer switches: whether the category page animates the covers of the visible items, and the
 * filter strength forced on every filter (0.9 leaves each filter's own strength).
 */
public class DebugActivity extends Activity {

    /** The category page plays the animated covers of its visible items. */
    public static boolean coverAnimationEnabled = true;

    /** Filter strength override; the default 0.9 means "no override". */
    public static float filterStrength = 0.9f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        CheckBox coverAnimation = new CheckBox(this);
        coverAnimation.setText("分类页封面动画");
        coverAnimation.setChecked(coverAnimationEnabled);
        coverAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                coverAnimationEnabled = isChecked;
            }
        });
        root.addView(coverAnimation);

        final TextView strengthText = new TextView(this);
        strengthText.setText("滤镜强度：" + filterStrength);
        root.addView(strengthText);
        SeekBar strength = new SeekBar(this);
        strength.setMax(100);
        strength.setProgress(Math.round(filterStrength * 100));
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterStrength = progress / 100f;
                strengthText.setText("滤镜强度：" + filterStrength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(strength);
        setContentView(root);
    }
}

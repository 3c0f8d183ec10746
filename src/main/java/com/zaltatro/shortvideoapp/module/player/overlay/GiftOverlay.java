package com.zaltatro.shortvideoapp.module.player.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reward layer after an activity question was answered: thanks, with the answer given.
 * Arguments: extra_key_string the pendant id, extra_key_int the answer's index.
 */
public class GiftOverlay extends PlayerOverlay {

    public GiftOverlay(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContent() {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int answer = arguments != null ? arguments.getInt("extra_key_int", -1) : -1;
        text.setText(answer >= 0 ? "感谢参与！你选择了第" + (answer + 1) + "项" : "感谢参与！");
        root.addView(text);
        TextView ok = new TextView(activity);
        ok.setText("知道了");
        ok.setGravity(Gravity.CENTER);
        ok.setTextColor(Color.rgb(255, 64, 129));
        ok.setPadding(0, pad / 2, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        root.addView(ok);
        return root;
    }
}

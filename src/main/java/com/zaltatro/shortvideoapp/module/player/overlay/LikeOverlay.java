package com.zaltatro.shortvideoapp.module.player.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

/**
 * The question of the activity pendant of the video on screen: its text and answers; an answer
 * closes it and asks for the reward layer (event 122 with the pendant id and the answer's index).
 */
public class LikeOverlay extends PlayerOverlay {

    private final Facade facade;

    public LikeOverlay(Activity activity, Facade facade) {
        super(activity);
        this.facade = facade;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    protected View createContent() {
        PlayerCacheService cache = facade != null ? facade.getService(PlayerCacheService.class) : null;
        final SVPendantResult pendant = cache != null ? cache.getPendant(cache.getCurrentIndex()) : null;
        if (pendant == null) {
            return null;
        }
        SVActQuestion question = pendant.question;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setText(question != null && !TextUtils.isEmpty(question.title) ? question.title : "参与活动");
        root.addView(title);
        if (question != null && question.options != null) {
            for (int i = 0; i < question.options.size(); i++) {
                final int index = i;
                TextView option = new TextView(activity);
                option.setText(question.options.get(i));
                option.setGravity(Gravity.CENTER);
                option.setTextColor(Color.rgb(255, 64, 129));
                option.setPadding(0, dp(12), 0, dp(12));
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        Bundle args = new Bundle();
                        args.putString("extra_key_string", pendant.pendantId);
                        args.putInt("extra_key_int", index);
                        if (facade != null) {
                            facade.dispatchEvent(122, args);
                        }
                    }
                });
                root.addView(option);
            }
        }
        final String link = question != null && !TextUtils.isEmpty(question.link) ? question.link : pendant.link;
        if (!TextUtils.isEmpty(link)) {
            TextView rules = new TextView(activity);
            rules.setText("活动详情");
            rules.setGravity(Gravity.CENTER);
            rules.setTextColor(Color.GRAY);
            rules.setPadding(0, dp(12), 0, 0);
            rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    PageRouter.openBrowser(activity, link);
                }
            });
            root.addView(rules);
        }
        return root;
    }
}

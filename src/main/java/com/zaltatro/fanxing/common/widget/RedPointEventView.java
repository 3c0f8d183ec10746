package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zaltatro.fanxing.badge.event.ConfigEvent;
import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;

/**
 * 根据配置显示小红点的View
 */
public class RedPointEventView extends View {
    private Paint paint;

    // 是否显示小红点，默认不显示
    private boolean hasRedPoint = false;

    // 任意配置有小红点，则显示
    private HashSet<String> configs = new HashSet<>();

    private int horizontalOffset, verticalOffset, radius;

    // 刷新小红点的总开关
    private boolean enableRedDot=true;
    public RedPointEventView(Context context) {
        this(context, null);
    }

    public RedPointEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 8sp text size, scaled by the user's font setting, e.g. 24px at scaledDensity 3.
        paint.setTextSize(8 * dm.scaledDensity);
        horizontalOffset = ScreenUtils.dip2px(getContext(), 4);
        verticalOffset = ScreenUtils.dip2px(getContext(), 3);
        radius = ScreenUtils.dip2px(getContext(), 3);
        // Config is a comma-separated key list; empty entries are skipped and duplicates collapse,
        // e.g. "a,,b,a" gives {a, b}.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FXRedPointView, defStyle, 0);
        String config = typedArray.getString(R.styleable.FXRedPointView_fx_redPointConfig);
        if (!TextUtils.isEmpty(config)) {
            String[] arrays = config.split(",");
            for (String item : arrays) {
                if (!TextUtils.isEmpty(item)) {
                    configs.add(item);
                }
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasRedPoint) {
            // Dot centred 4dp in from the right edge and 3dp down from the top; its 3dp radius
            // just touches the top edge.
            canvas.drawCircle(getWidth() - horizontalOffset, verticalOffset, radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // No events arrive while detached, so state is re-read on attach.
        refreshRedPointStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setConfigs(List<String> configs) {
        // Adds to the existing keys rather than replacing them.
        this.configs.addAll(configs);
        refreshRedPointStatus();
    }

    public void onEventMainThread(ConfigEvent event){
        // Ignores events for keys this view does not track, or while refreshing is off. Attach and
        // setConfigs refresh regardless of enableRedDot.
        if(!configs.isEmpty() && configs.contains(event.config)&&enableRedDot){
            refreshRedPointStatus();
        }
    }

    private void refreshRedPointStatus() {
        // 只要有一条有小红点，就显示
        boolean oldStatus = hasRedPoint;
        boolean newStatus = false;
        for (String config : configs) {
            if (BadgeManager.getInstance().containsKey(config)) {
                newStatus = true;
                break;
            }
        }
        // Redraws and reports only on a change, so the statistic fires once per hidden-to-shown
        // switch, not on every event.
        if (oldStatus != newStatus) {
            hasRedPoint = newStatus;
            invalidate();
            // Reported only when this view tracks that key and the badge holds it.
            if(hasRedPoint && BadgeManager.getInstance().containsKey("update_sv_main_rect") && configs.contains("update_sv_main_rect")){
                StatisticsReporter.onEvent("dk_hpr_tab_red_show");
            }
        }
    }
    /**
     * 是否启用小红点刷新
     */
    public void setEnableRedDot(boolean enableRedDot){
        this.enableRedDot=enableRedDot;
        // Re-enabling catches up on changes missed while refreshing was off.
        if(this.enableRedDot){
            refreshRedPointStatus();
        }
    }

}

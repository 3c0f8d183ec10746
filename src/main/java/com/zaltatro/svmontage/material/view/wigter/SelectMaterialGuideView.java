/*
 * Overlay that guides the user to tick a material: a CornerMaskView highlights one area while a
 * finger icon pulses beside the chosen item. Its children are looked up once inflation finishes,
 * which also starts the endless pulse and installs a click handler that stops it and notifies the
 * callback. highlight then moves the mask and the finger content; detaching from the window
 * cancels a running pulse and reattaching restarts it.
 */
package com.zaltatro.svmontage.material.view.wigter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.svmontage.R;

/**
 * Description: 选择音乐添加素材的引导View
 */
public class SelectMaterialGuideView extends RelativeLayout {

    private CornerMaskView cornerMask;
    private View contentView;
    private TextView tipText;
    private View fingerView;
    private AnimatorSet guideAnimator;
    private GuideClickCallback callback;
    /**
     * Set only when a running animation was cancelled by detach, so reattaching restarts it, while
     * an animation stopped by a click stays stopped.
     */
    private boolean pausedByDetach;
    /**
     * Left and top margins for contentView in pixels; both start at zero and are filled by
     * highlight.
     */
    private int[] contentOffset = new int[2];

    public SelectMaterialGuideView(Context context) {
        this(context, null);
    }

    public SelectMaterialGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMaterialGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so this view must be built from a layout that
        // contains the mask, content, tip and finger ids.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pausedByDetach && guideAnimator != null) {
            pausedByDetach = false;
            guideAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (guideAnimator != null && guideAnimator.isStarted()) {
            guideAnimator.cancel();
            pausedByDetach = true;
        }
        super.onDetachedFromWindow();
    }

    public void setCallback(GuideClickCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        cornerMask = findViewById(R.id.sv_material_guide_cornermask);
        cornerMask.setGravityCenter(false);
        contentView = findViewById(R.id.sv_material_guide_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // Applies any offset highlight stored before inflation finished; a highlight call made
        // earlier could not move contentView because it was still null then.
        params.leftMargin = contentOffset[0];
        params.topMargin = contentOffset[1];

        tipText = findViewById(R.id.sv_material_guide_tip_tv);
        tipText.setText("点击勾选，为音乐添加素材");
        fingerView = findViewById(R.id.sv_material_guide_finger);

        guideAnimator = new AnimatorSet();
        ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(fingerView, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(fingerView, "scaleY", 1.0f, 0.8f, 1.0f);
        scalexAnimator.setDuration(600);
        // A repeat count of -1 is ObjectAnimator.INFINITE, so the 1.0 to 0.8 to 1.0 pulse loops
        // until cancelled.
        scalexAnimator.setRepeatCount(-1);
        scalexAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleyAnimator.setDuration(600);
        scaleyAnimator.setRepeatCount(-1);
        scaleyAnimator.setRepeatMode(ObjectAnimator.RESTART);

        // The set's duration overrides each child's, so both scale animators keep the same 600 ms
        // cycle.
        guideAnimator.setDuration(600);
        guideAnimator.play(scalexAnimator).with(scaleyAnimator);
        guideAnimator.start();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAnimation();
                if (callback != null) {
                    callback.onGuideClick();
                }
            }
        });
    }

    /**
     *
     * @param contentRect 高亮区域的位置
     * @param selectRect 手指引导所指区域的位置
     */
    public void highlight(Rect contentRect, Rect selectRect) {
        if (cornerMask != null) {
            cornerMask.setRect(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        }
        // parentX and parentY are half the width and height, so the offset is the centre of
        // selectRect moved left 10dp and up 4dp; for a rect of (100,200,300,260) the centre is
        // (200,230).
        int parentX = (selectRect.right - selectRect.left) / 2;
        int parentY = (selectRect.bottom - selectRect.top) / 2;
        contentOffset[0] = selectRect.left + parentX - ScreenUtils.dp2px(getContext(), 10);
        contentOffset[1] = selectRect.top + parentY - ScreenUtils.dp2px(getContext(), 4);
        // The margins are written into the existing params and a new layout pass is requested.
        if (contentView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.leftMargin = contentOffset[0];
            params.topMargin = contentOffset[1];
            contentView.requestLayout();
        }
    }

    public void cancelAnimation() {
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    public interface GuideClickCallback {
        void onGuideClick();
    }
}

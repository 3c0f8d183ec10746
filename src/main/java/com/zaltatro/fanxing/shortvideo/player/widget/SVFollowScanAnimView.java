/*
 * Shows a light image sweeping across a rounded, clipped frame as a follow hint, repeated a fixed
 * number of times. initView adds the image and builds one AnimatorSet: a horizontal slide, then a
 * delayed fade. The set's end listener restarts it until the pass count runs out, then reports
 * onScanFinished to the listener. dispatchDraw clips every child to an outline that is rebuilt
 * only when the view size changes.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 关注提示动画
 */
public class SVFollowScanAnimView extends FrameLayout {

    private ImageView scanImage;

    //动画集
    private AnimatorSet scanAnimSet;
    /**
     * Time in ms for both the slide and the fade; with fadeDelay, one pass lasts 500 + 1000 + 500
     * = 2000 ms.
     */
    final long scanDuration = 500;
    final long fadeDelay = 1000;

    //动画次数
    private int loopCount;
    boolean stopped = false;
    private int viewWidth;
    private int viewHeight;
    /**
     * Cached clip outline, rebuilt in dispatchDraw only when the size differs from
     * viewWidth/viewHeight.
     */
    private Path clipPath;
    private ScanAnimListener animListener;


    public SVFollowScanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SVFollowScanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        scanImage = new ImageView(getContext());
        clipPath = new Path();
        scanImage.setImageResource(R.drawable.sv_follow_scan_light);
        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = DisplayUtils.dp2px(getContext(), 151.5f);
        layoutParams.height = LayoutParams.MATCH_PARENT;
        scanImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(scanImage, layoutParams);
        // The slide starts one drawable intrinsic width to the left, not the 151.5 dp layout
        // width, and ends at the image's laid-out position.
        int imageWidth = scanImage.getDrawable().getIntrinsicWidth();
        //第一处：扫描图片平移的属性动画
        ObjectAnimator scanAnim = ObjectAnimator.ofFloat(scanImage, "translationX", -imageWidth, 0)
                .setDuration(scanDuration);
        //第二处：扫描过后图片淡出的属性动画
        ObjectAnimator goneAnim = ObjectAnimator.ofFloat(scanImage, "alpha", 1f, 0f)
                .setDuration(scanDuration);
        //淡出延迟1000毫秒
        goneAnim.setStartDelay(fadeDelay);

        scanAnimSet = new AnimatorSet();
        // The fade starts only after the slide ends, plus its 1000 ms start delay.
        scanAnimSet.play(scanAnim).before(goneAnim);
        scanAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stopped) {// 动画停止直接在这个地方直接跳出，不在继续播放
                    return;
                }
                // Ends 1, 2 and 3 restart the set; the fourth end brings the count to 4 and
                // reports finished, so one startScanAnim plays four passes.
                loopCount++;
                if (loopCount <= 3) {
                    // Alpha is restored because the last pass's fade left the image fully
                    // transparent.
                    scanImage.setAlpha(1f);
                    scanAnimSet.start();
                } else {
                    if (animListener != null) {
                        animListener.onScanFinished();
                    }
                    scanAnimSet.end();
                }

            }
        });

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save/restore keeps the clip from reaching anything drawn after the children.
        canvas.save();
        if (getWidth() != viewWidth || getHeight() != viewHeight) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // The outline uses straight edges and quadratic curves with a 15 dp radius.
            float radius = DisplayUtils.dp2px(getContext(), 15.0f);
            clipPath.reset();
            clipPath.moveTo(radius, 0);
            clipPath.lineTo(viewWidth - radius, 0);
            clipPath.quadTo(viewWidth, 0, viewWidth, radius);
            clipPath.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            clipPath.lineTo(radius, viewHeight);
            clipPath.quadTo(0, viewHeight, 0, radius);
            clipPath.quadTo(0, 0, radius, 0);
            clipPath.close();
        }
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void startScanAnim() {
        // Starting over resets the pass count, so four passes follow each call.
        loopCount = 0;
        scanImage.setAlpha(1f);
        scanAnimSet.start();
    }

    public void setAnimListener(ScanAnimListener listener) {
        animListener = listener;
    }

    public interface ScanAnimListener {

        void onScanFinished();

    }


}

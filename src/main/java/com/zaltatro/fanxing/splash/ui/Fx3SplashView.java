/*
 * Shows a splash advertisement image in place of a bottom logo, fading the ad container in and
 * out. After XML inflation it looks up the logo, the ad container and the image by id, and
 * registers itself as click listener on the image and the logo. showAd hides the logo and shows
 * the bitmap either at once or with a 500 ms alpha fade. hideAd fades the container out and then
 * hides both the container and this whole view. Image taps are passed to the listener only when
 * both an entity and a listener have been set.
 */
package com.zaltatro.fanxing.splash.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideoapp.R;

/**
 * 广告启动页的视图
 */
public class Fx3SplashView extends RelativeLayout implements View.OnClickListener {

    private boolean showing;

    /**
     * Child views found by id in onFinishInflate; they stay null when the view is built in code
     * rather than inflated from a layout.
     */
    private View logoView;
    private View adLayout;
    private ImageView adImageView;

    /**
     * Passed back to the click listener; image taps are ignored while it is null.
     */
    private SvSplashImageEntity imageEntity;

    private OnAdClickListener adClickListener;

    /**
     * The one- and two-argument constructors delegate here with null attributes and style 0.
     */
    public Fx3SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showing = false;

        setKeepScreenOn(true); //广告页面保持屏幕常亮
    }

    public Fx3SplashView(Context context) {
        this(context, null, 0);
    }

    public Fx3SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs after inflation, so the children exist here; the layout must contain all three ids,
     * because the listener calls below dereference the lookups.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = findViewById(R.id.bottom_logo_iv);
        adLayout = findViewById(R.id.splash_ad_layout);
        adImageView = (ImageView) findViewById(R.id.ad_image_iv);

        adImageView.setOnClickListener(this);
        // The logo gets the same listener, but onClick acts only on the image id, so logo taps are
        // consumed without any effect.
        logoView.setOnClickListener(this);
    }

    public void showAd(Bitmap bitmap, boolean usedAnim) {
        resetAd();
        // adImageView stands in for all three children here, since onFinishInflate assigns them
        // together.
        if (adImageView != null) {
            //隐藏底部的logo
            logoView.setVisibility(View.GONE);

            adLayout.setVisibility(View.VISIBLE);
            adImageView.setImageBitmap(bitmap);

            // Animated, the container goes from alpha 0 to 1 over 500 ms; otherwise alpha is
            // forced to 1, so a container left transparent by an earlier hideAd becomes visible
            // again.
            if (usedAnim) {
                fadeInAd();
            } else {
                adLayout.setVisibility(View.VISIBLE);
                adLayout.setAlpha(1);
            }
        }
    }

    private void resetAd() {
    }

    private void fadeInAd() {
        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(adLayout, "alpha", 0f, 1f);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Both the end and the cancel callbacks hide the container and then this whole view, so the
     * splash disappears even when the fade is cut short.
     */
    private void fadeOutAd() {
        if (adLayout != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(adLayout, "alpha", 1, 0);
            animator.setDuration(500);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    adLayout.setVisibility(GONE);
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    adLayout.setVisibility(GONE);
                    setVisibility(GONE);
                }
            });
        }
    }

    public void hideAd() {
        fadeOutAd();
    }

    public void setImageEntity(SvSplashImageEntity mSplashImageEntity) {
        this.imageEntity = mSplashImageEntity;
    }

    /**
     * Replaces any earlier listener; passing null turns ad taps off.
     */
    public void setOnAdCliclListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_image_iv) {
            if (imageEntity != null && adClickListener != null) {
                adClickListener.onAdClick(v, imageEntity);
            }
        }
    }

    /**
     * Receives the tapped image view together with the entity given to setImageEntity.
     */
    public interface OnAdClickListener {
        void onAdClick(View view, SvSplashImageEntity entity);
    }
}

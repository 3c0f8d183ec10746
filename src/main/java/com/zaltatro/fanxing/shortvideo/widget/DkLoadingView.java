/*
 * Shows a loading indicator built from an inflated layout: an animated image loaded through Fresco
 * and a text line whose trailing dots cycle. initView requests the image at 40dp square. When
 * Fresco hands back its Animatable, the listener stores it and starts it if the view is already
 * shown. show() starts that Animatable if it has arrived and runs an endless ValueAnimator that
 * rewrites the text. hide() stops both and discards the animator, so each show after a hide builds
 * a new one.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * 等待加载的loading view
 */
public class DkLoadingView extends FrameLayout {
	private static final String logTag = DkLoadingView.class.getSimpleName();

	private SimpleDraweeView imageView;
	private Animatable animatable;
	private ValueAnimator animator;
	private TextView tipsView;
	/**
	 * Four frames of the dot suffix, picked by the animator value modulo the array length.
	 */
	private String[] loadingDots = new String[]{"     ", " .    ", " . .  ", " . . ."};
	private Context context;

	public DkLoadingView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DkLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

    @TargetApi(21)
	public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.dk_wait_loading_layout, this);
		imageView = (SimpleDraweeView) findViewById(R.id.dk_img_loading);
		tipsView = (TextView) findViewById(R.id.dk_comm_tv_loading_tips);
		// A res: URI naming the drawable by its numeric resource id lets Fresco load a packaged
		// resource through the same request pipeline it uses for any URI.
		Uri uri = new Uri.Builder()
				.scheme("res")
				.path(String.valueOf(R.drawable.dk_loading_common))
				.build();

        // Decoding at 40dp square keeps the decoded frames small, and prefetchToBitmapCache warms
        // the cache with the same request the controller is given below.
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(false).build();
        ImageRequest request = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
				.setResizeOptions(new ResizeOptions(ScreenUtils.dipToPx(getContext(), 40.0F), ScreenUtils.dipToPx(getContext(), 40.0F)))
				.setImageDecodeOptions(decodeOptions)
				.build();
        Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
		// Passing the view's current controller as the old one lets Fresco reuse it. The listener
		// is what captures the Animatable for show and hide.
		DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
				.setUri(uri)
                .setImageRequest(request)
				.setOldController(imageView.getController())
				.setControllerListener(controllerListener)
				.build();
		imageView.setController(mDraweeController);
	}

	private BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            DkLoadingView.this.animatable = animatable;
            // If the image finishes while the view is hidden, the Animatable is only stored, and
            // show() starts it later.
            if (DkLoadingView.this.isShown() && animatable != null) {
                animatable.start();
            }
        }
    };

	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// ofInt(0, 4) yields values 0 through 4, and 4 % 4 wraps back to the first, dotless
			// frame.
			int value = (int) animation.getAnimatedValue();
			tipsView.setText("加载中" + loadingDots[value % loadingDots.length]);
		}
	};

	/**
	 * 展示loading动画
	 */
	public void show() {
        Logger.log(logTag, "show");
		if (null != animatable) {
			animatable.start();
		}
		// The animator is created lazily and kept across repeated show calls until hide discards
		// it.
		if (null == animator) {
			// With infinite repeats over 1000 ms, the text cycles through the dot frames about
			// once a second.
			animator = ValueAnimator.ofInt(0, 4);
			animator.setDuration(1000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(updateListener);
		}
		animator.start();
	}

	/**
	 * 隐藏loading动画
	 */
	public void hide() {
        Logger.log(logTag, "hide");
		if (null != animatable) {
			animatable.stop();
		}
		if (null != animator) {
			// Removing the listeners and nulling the field means the next show() builds a fresh
			// animator with the listener attached exactly once.
			animator.removeAllUpdateListeners();
			animator.cancel();
			animator = null;
		}
	}
}

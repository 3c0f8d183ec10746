/*
 * Loads an image into a Fresco SimpleDraweeView through a chained builder. forView wraps the view,
 * the setters collect the source and request options, and display (or any of its aliases) turns
 * them into an ImageRequest and a new controller on the view. Scale type, rounding and placeholder
 * are written straight into the view's hierarchy when their setter runs. Source, rotation, resize,
 * postprocessor, autoplay and listener are only kept in fields until display reads them. A set Uri
 * always wins over a URL string.
 */
package com.zaltatro.common.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.StringUtils;

/**
 * Fresco图片加载的封装
 */
public class DraweeHelper {

    /**
     * 为指定的SimpleDraweeView创建加载器
     */
    public static DraweeLoaderBuilder forView(SimpleDraweeView draweeView) {
        // Each call returns a new builder, so options from one load never carry into the next.
        return DraweeLoaderBuilder.of(draweeView);
    }

    /**
     * Fresco图片加载帮助类
     */
    public static class DraweeLoaderBuilder {
        private String url;
        private Uri uri;
        private SimpleDraweeView draweeView;
        /**
         * Taken from the view at construction, so setters that touch it change the view at once,
         * even if display is never called.
         */
        private GenericDraweeHierarchy hierarchy;
        /**
         * Recreated on every display call, so calling display again after changing options builds
         * a fresh request.
         */
        private ImageRequestBuilder requestBuilder;
        private Postprocessor postprocessor;
        /**
         * Zero, the default, means no forced rotation is added to the request.
         */
        private int rotationAngle;
        private ResizeOptions resizeOptions;
        /**
         * False by default, so animations do not start by themselves unless autoplay is set.
         */
        private boolean autoPlay;
        private ControllerListener<? super ImageInfo> controllerListener;

        protected DraweeLoaderBuilder(SimpleDraweeView draweeView) {
            this.draweeView = draweeView;
            hierarchy = this.draweeView.getHierarchy();
        }

        public static DraweeLoaderBuilder of(SimpleDraweeView draweeView) {
            return new DraweeLoaderBuilder(draweeView);
        }

        public DraweeLoaderBuilder setUrl(String url) {
            this.url = url;
            // A URL whose resolved form ends with this path is replaced by an empty string, so
            // display parses an empty Uri instead of that address.
            if (ImageUrlResolver.resolveUrl(url).endsWith("fxusercmdavata/system.gif")) {
                this.url = "";
            }
            return this;
        }

        public DraweeLoaderBuilder setUri(Uri uri) {
            // Once set, display uses this Uri and ignores any URL, whichever setter was called
            // last.
            this.uri = uri;
            return this;
        }

        public DraweeLoaderBuilder setScaleType(ScalingUtils.ScaleType scaleType) {
            hierarchy.setActualImageScaleType(scaleType);
            return this;
        }

        public DraweeLoaderBuilder setResize(int width, int height) {
            // Stored and attached to the request as its ResizeOptions only when display runs.
            this.resizeOptions = new ResizeOptions(width, height);
            return this;
        }

        public DraweeLoaderBuilder setRoundingParams(RoundingParams params) {
            hierarchy.setRoundingParams(params);
            return this;
        }

        public DraweeLoaderBuilder setPlaceholder(int res) {
            // Values of zero or below leave the hierarchy's current placeholder unchanged, so
            // passing 0 is a no-op.
            if (res > 0) {
                hierarchy.setPlaceholderImage(res);
            }
            return this;
        }

        public DraweeLoaderBuilder setPostprocessor(Postprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        public DraweeLoaderBuilder setRotationAngle(int angle) {
            this.rotationAngle = angle;
            return this;
        }

        public DraweeLoaderBuilder setControllerListener(ControllerListener<? super ImageInfo> controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public DraweeLoaderBuilder setAutoPlay(boolean autoplay) {
            this.autoPlay = autoplay;
            return this;
        }

        // The same setters under the short names other callers use.

        public DraweeLoaderBuilder url(String url) {
            return setUrl(url);
        }

        public DraweeLoaderBuilder loadUrl(String url) {
            return setUrl(url);
        }

        public DraweeLoaderBuilder load(String url) {
            return setUrl(url);
        }

        public DraweeLoaderBuilder load(Uri uri) {
            return setUri(uri);
        }

        public DraweeLoaderBuilder uri(Uri uri) {
            return setUri(uri);
        }

        public DraweeLoaderBuilder loadUri(Uri uri) {
            return setUri(uri);
        }

        public DraweeLoaderBuilder scaleType(ScalingUtils.ScaleType scaleType) {
            return setScaleType(scaleType);
        }

        public DraweeLoaderBuilder resize(int width, int height) {
            return setResize(width, height);
        }

        public DraweeLoaderBuilder size(int width, int height) {
            return setResize(width, height);
        }

        public DraweeLoaderBuilder rounding(RoundingParams params) {
            return setRoundingParams(params);
        }

        public DraweeLoaderBuilder roundingParams(RoundingParams params) {
            return setRoundingParams(params);
        }

        public DraweeLoaderBuilder setRounding(RoundingParams params) {
            return setRoundingParams(params);
        }

        public DraweeLoaderBuilder placeholder(int res) {
            return setPlaceholder(res);
        }

        public DraweeLoaderBuilder rotation(int angle) {
            return setRotationAngle(angle);
        }

        public DraweeLoaderBuilder autoPlay(boolean autoplay) {
            return setAutoPlay(autoplay);
        }

        /** Whether an animated image plays by itself once loaded (as autoPlay). */
        public DraweeLoaderBuilder flag(boolean autoplay) {
            return setAutoPlay(autoplay);
        }

        /**
         * The four no-argument finishers below all just run display.
         */
        public void load() {
            display();
        }

        public void show() {
            display();
        }

        public void apply() {
            display();
        }

        public void build() {
            display();
        }

        public void display() {
            Uri imgUri = null;
            try {

                // The Uri is used if one was set; otherwise the URL string goes through
                // StringUtils.nullToEmpty and is parsed.
                if (uri != null) {
                    imgUri = uri;
                } else {
                    imgUri = Uri.parse(StringUtils.nullToEmpty(url));
                }
            } catch (Exception e) {
                // If building the Uri throws, the stack trace is printed and imgUri stays null, so
                // nothing is loaded and the view keeps its current controller.
                e.printStackTrace();
            }

            if (imgUri != null) {
                requestBuilder = ImageRequestBuilder.newBuilderWithSource(imgUri);
                // An angle of 0 adds nothing; any other angle, such as 90, is passed to
                // RotationOptions.forceRotation.
                if (rotationAngle != 0) {
                    requestBuilder.setRotationOptions(RotationOptions.forceRotation(rotationAngle));
                }
                if (resizeOptions != null) {
                    requestBuilder.setResizeOptions(resizeOptions);
                }
                if (postprocessor != null) {
                    requestBuilder.setPostprocessor(postprocessor);
                }
                // Passing the view's current controller lets Fresco reuse it rather than build one
                // from scratch; a null listener is passed through as is.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(draweeView.getController())
                        .setAutoPlayAnimations(autoPlay)
                        .setImageRequest(requestBuilder.build())
                        .setControllerListener(controllerListener)
                        .build();
                // Replaces whatever controller the view had, so the new request supersedes the
                // previous image.
                draweeView.setController(controller);
            }

        }
    }
}

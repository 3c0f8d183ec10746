package com.zaltatro.common.utils;

import android.net.Uri;

import com.facebook.drawee.a.a.b_2;
import com.facebook.drawee.drawable.n;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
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
        return DraweeLoaderBuilder.of(draweeView);
    }

    /**
     * Fresco图片加载帮助类
     */
    public static class DraweeLoaderBuilder {
        /**
         * Fields are only read when display() runs; uri takes precedence over url.
         */
        private String url;
        private Uri uri;
        private SimpleDraweeView draweeView;
        private com.facebook.drawee.generic.a_2 hierarchy;
        private ImageRequestBuilder requestBuilder;
        private com.facebook.imagepipeline.request.d postprocessor;
        private int rotationAngle;
        private com.facebook.imagepipeline.common.d resizeOptions;
        private boolean autoPlay;
        private com.facebook.drawee.controller.c<? super com.facebook.imagepipeline.f.f> controllerListener;

        /**
         * The hierarchy comes from the view, so the scale type, rounding and placeholder setters
         * change the view right away rather than at display().
         */
        protected DraweeLoaderBuilder(SimpleDraweeView draweeView) {
            this.draweeView = draweeView;
            hierarchy = this.draweeView.getHierarchy();
        }

        public static DraweeLoaderBuilder of(SimpleDraweeView draweeView) {
            return new DraweeLoaderBuilder(draweeView);
        }

        public DraweeLoaderBuilder setUrl(String url) {
            this.url = url;
            // A URL whose resolved form ends with this path is stored as an empty string instead.
            if (ImageUrlResolver.resolveUrl(url).endsWith("fxusercmdavata/system.gif")) {
                this.url = "";
            }
            return this;
        }

        public DraweeLoaderBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public DraweeLoaderBuilder setScaleType(n.b scaleType) {
            hierarchy.a(scaleType);
            return this;
        }

        public DraweeLoaderBuilder setResize(int width, int height) {
            this.resizeOptions = new com.facebook.imagepipeline.common.d(width, height);
            return this;
        }

        public DraweeLoaderBuilder setRoundingParams(RoundingParams params) {
            hierarchy.a(params);
            return this;
        }

        public DraweeLoaderBuilder setPlaceholder(int res) {
            // Ids of 0 or below are ignored, leaving the current placeholder.
            if (res > 0) {
                hierarchy.a(res);
            }
            return this;
        }

        public DraweeLoaderBuilder setPostprocessor(com.facebook.imagepipeline.request.d postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        /**
         * An angle of 0 adds no rotation to the request.
         */
        public DraweeLoaderBuilder setRotationAngle(int angle) {
            this.rotationAngle = angle;
            return this;
        }

        public DraweeLoaderBuilder setControllerListener(com.facebook.drawee.controller.c<? super com.facebook.imagepipeline.f.f> controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public DraweeLoaderBuilder setAutoPlay(boolean autoplay) {
            this.autoPlay = autoplay;
            return this;
        }

        /**
         * Each call builds a new request from the current fields, so the builder can be displayed
         * again after changes.
         */
        public void display() {
            Uri imgUri = null;
            try {

                if (uri != null) {
                    imgUri = uri;
                } else {
                    // A null url becomes an empty string before parsing.
                    imgUri = Uri.parse(StringUtils.nullToEmpty(url));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If parsing threw, imgUri stays null and the view keeps its current controller.
            if (imgUri != null) {
                requestBuilder = ImageRequestBuilder.a(imgUri);
                if (rotationAngle != 0) {
                    requestBuilder.a(com.facebook.imagepipeline.common.e.a(rotationAngle));
                }
                if (resizeOptions != null) {
                    requestBuilder.a(resizeOptions);
                }
                if (postprocessor != null) {
                    requestBuilder.a(postprocessor);
                }
                // The new controller is built from the view's current controller, the auto-play
                // flag, the built request and the listener, then replaces it.
                com.facebook.drawee.controller.a_2 controller = b_2.a()
                        .a(draweeView.getController())
                        .a(autoPlay)
                        .b(requestBuilder.o())
                        .a(controllerListener)
                        .i();
                draweeView.setController(controller);
            }

        }
    }
}

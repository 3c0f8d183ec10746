package com.zaltatro.shortvideoapp.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a drop shadow: a rounded rectangle of the view's size drawn with a blurred shadow
 * (colour, offset, blur radius, corner radius and alpha from the Builder) as its background.
 */
public class ShadowHelper {

    /**
     * Sets the shadow as the view's background. The view is drawn in software, which shadow
     * layers need.
     */
    public static void apply(View view, Builder builder) {
        if (view == null || builder == null) {
            return;
        }
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(builder));
    }

    public static class Builder {
        private final int color;
        private float offsetX;
        private float offsetY;
        private float blurRadius = 4f;
        private float corner;
        private int alpha = 0xff;
        private int fillColor = 0xffffffff;

        /**
         * @param color shadow colour (ARGB)
         */
        public Builder(int color) {
            this.color = color;
        }

        public Builder setOffsetX(float offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(float offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /** Blur radius of the shadow in pixels. */
        public Builder setBlurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        /** The same as setBlurRadius. */
        public Builder setRadius(float radius) {
            return setBlurRadius(radius);
        }

        /** Corner radius of the shadowed rectangle in pixels. */
        public Builder setCorner(float corner) {
            this.corner = corner;
            return this;
        }

        /** Alpha (0..255) of the whole background. */
        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        /** Colour of the rectangle that casts the shadow (white unless set). */
        public Builder setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }
    }

    private static class ShadowDrawable extends Drawable {
        private final Builder builder;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        ShadowDrawable(Builder builder) {
            this.builder = builder;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(builder.fillColor);
            paint.setAlpha(builder.alpha);
            paint.setShadowLayer(builder.blurRadius, builder.offsetX, builder.offsetY, builder.color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = builder.blurRadius;
            rect.set(b.left + inset + Math.min(0, builder.offsetX) * -1,
                    b.top + inset + Math.min(0, builder.offsetY) * -1,
                    b.right - inset - Math.max(0, builder.offsetX),
                    b.bottom - inset - Math.max(0, builder.offsetY));
            if (rect.width() <= 0 || rect.height() <= 0) {
                return;
            }
            canvas.drawRoundRect(rect, builder.corner, builder.corner, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

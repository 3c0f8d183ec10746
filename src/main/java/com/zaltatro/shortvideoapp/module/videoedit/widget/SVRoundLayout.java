/*
 * RelativeLayout that clips its whole drawing, children included, to a rounded rectangle the size
 * of the view. The radius comes from the corner_radius attribute, or from setRoundLayoutRadius.
 * onLayout rebuilds the clip path for the measured size.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.res.R;

public class SVRoundLayout extends RelativeLayout {
    /**
     * The two-argument constructor always replaces this value, and the one-argument constructor
     * runs through it. An absent attribute gives -1, which turns clipping off.
     */
    private float cornerRadius = 14f;
    private Path clipPath;
    private RectF roundRect;

    public SVRoundLayout(Context context) {
        this(context, null);
    }

    public SVRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundRelativeLayout_corner_radius, -1);
        typedArray.recycle();
        initState();
    }

    private void initState() {
        // Without this, the layout's draw would be skipped, and no clip would apply to the
        // children.
        setWillNotDraw(false);
        clipPath = new Path();
        roundRect = new RectF();
    }

    private void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(roundRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public void setRoundLayoutRadius(float radius) {
        this.cornerRadius = radius;
        updateClipPath();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        roundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateClipPath();
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero or negative radius draws without clipping.
        if (cornerRadius > 0) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

}

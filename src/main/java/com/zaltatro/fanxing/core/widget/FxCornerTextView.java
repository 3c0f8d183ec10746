/*
 * Text view whose background and text colours come from custom attributes, with rounded corners
 * and an optional stroke on the background. When both normal and pressed colours are given, it
 * installs state lists so that pressing switches colours. With only a normal colour it sets a
 * plain value. cornerRadius and the stroke read here are reused when the background is later
 * replaced in code.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.ViewAttrs;

/**
 * 可设置圆角的TextView
 */
public class FxCornerTextView extends TextView {
    private GradientDrawable backgroundDrawable;
    private GradientDrawable pressedDrawable;
    private int strokeColor;
    private float strokeWidth;
    private float cornerRadius;

    public FxCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FxCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Does nothing when attrs is null. Attributes are read by index in the styleable's order:
     * normal and pressed background, normal and pressed text, stroke width, stroke colour and
     * corner radius.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = attrs == null ? null : context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.FxCornerTextView);
        if (ta != null) {
            int bg_nor = ta.getColor(0, 1);//代表没有取到这个属性
            int bg_pre = ta.getColor(1, 1);
            int text_nor = ta.getColor(2, 1);
            int text_pre = ta.getColor(3, 1);
            strokeWidth = ta.getDimension(4, 0f);
            strokeColor = ta.getColor(5, 0);
            cornerRadius = ta.getDimension(6, 0f);
            backgroundDrawable = new GradientDrawable();
            pressedDrawable = new GradientDrawable();

            if (bg_nor != 1 && bg_pre != 1) {
                StateListDrawable bg = new StateListDrawable();
                backgroundDrawable.setColor(bg_nor);
                // Eight values give an x and a y radius for each of the four corners, all equal
                // here.
                backgroundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                pressedDrawable.setColor(bg_pre);
                pressedDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                // Only the normal drawable gets the stroke, so the pressed background has no
                // border.
                backgroundDrawable.setStroke((int) strokeWidth, strokeColor);
                // Pressed is added before the empty state set because a StateListDrawable uses the
                // first matching entry, and the empty set matches every state.
                bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                bg.addState(new int[]{}, backgroundDrawable);
                setBackgroundDrawable(bg);
            }//end bg

            if (text_nor != 1 && text_pre != 1) {
                setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed},
                        new int[]{}}, new int[]{text_pre, text_nor}));
            }
            // When only the pressed colour is given, neither background branch applies and the
            // background is left as it was.
            if (bg_nor != 1 && bg_pre == 1) {
                backgroundDrawable.setColor(bg_nor);
                backgroundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                backgroundDrawable.setStroke((int) strokeWidth, strokeColor);
                setBackgroundDrawable(backgroundDrawable);
            }
            if (text_nor != 1 && text_pre == 1) {
                setTextColor(text_nor);
            }
            ta.recycle();
        }
    }

    public void setCorBackgroundColor(int color) {
        applySolidBackground(color, (int) this.strokeWidth, this.strokeColor);
    }

    /**
     * Replaces any state list with one plain drawable, so the pressed colour from XML no longer
     * applies. The corners use the XML radius, which is 0 when none was given.
     */
    public void applySolidBackground(int color, int strokeWith, int strokeColor) {
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(color);
        backgroundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        backgroundDrawable.setStroke(strokeWith, strokeColor);
        setBackgroundDrawable(backgroundDrawable);
    }

}

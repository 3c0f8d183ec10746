/*
 * A vertical LinearLayout that shows an icon above a text label, with both children inflated from
 * its own layout resource. The constructors first read the text, text size, drawable and icon size
 * from XML attributes into fields, then inflate the children into this view. onFinishInflate
 * pushes those fields onto the children. The setters update both the field and the child at once,
 * and setEnabled and setChecked drive the children's alpha and drawable state.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

public class SvTextImageView extends LinearLayout {

    private CharSequence text;
    private int textSize;
    private Drawable srcDrawable;
    private TextView textView;
    private ImageView imageView;

    private int iconWidth;
    private int iconHeight;

    private boolean checked;

    public SvTextImageView(Context context) {
        this(context, null);
    }

    public SvTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
        inflateLayout(context);
    }

    public SvTextImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * The index loop visits only attributes actually set in XML or a style, so any that are absent
     * keep the defaults assigned just before it. The text size default is in sp, and the negative
     * icon sizes mean the icon is not resized.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SvTextImageView, defStyleAttr, defStyleRes);
        int count = array.getIndexCount();
        //默认值
        text = "";
        textSize = 11;
        iconWidth = -2;
        iconHeight = -2;
        for (int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.SvTextImageView_android_text) {
                text = array.getText(attr);
            } else if (attr == R.styleable.SvTextImageView_android_textSize) {
                // Converts the pixel dimension back to sp to match setTextSize(int), which takes
                // sp; for example, 33px at a scaled density of 3 becomes 11.
                textSize = Math.round(array.getDimension(attr, textSize) / context.getResources().getDisplayMetrics().scaledDensity);
            } else if (attr == R.styleable.SvTextImageView_android_src) {
                srcDrawable = array.getDrawable(attr);
            } else if (attr == R.styleable.SvTextImageView_sv_icon_width) {
                iconWidth = array.getDimensionPixelSize(attr, iconWidth);
            } else if (attr == R.styleable.SvTextImageView_sv_icon_height) {
                iconHeight = array.getDimensionPixelSize(attr, iconHeight);
            }
        }
        array.recycle();
    }

    private void inflateLayout(Context context) {
        // Children attach to this view and are looked up here, so the setters below work whether
        // or not this view is itself inflated from XML.
        View.inflate(context, R.layout.sv_text_image_view_layout, this);
        imageView = findViewById(R.id.sv_ti_iv);
        textView = findViewById(R.id.sv_ti_tv);
        setOrientation(VERTICAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // The argument is ignored, so the layout stays vertical even if a caller or the XML asks
        // for horizontal.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.sv_ti_iv);
        textView = findViewById(R.id.sv_ti_tv);
        // Applies the values read by loadAttributes to the children once inflation has finished.
        textView.setText(text);
        textView.setTextSize(textSize);
        imageView.setImageDrawable(srcDrawable);
        // The icon is resized only when both icon dimensions were given as positive sizes; setting
        // just one leaves the icon at its layout size.
        if (iconWidth > 0 && iconHeight > 0) {
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            if (lp != null) {
                lp.height = iconHeight;
                lp.width = iconWidth;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled children are also drawn at half opacity, on top of being disabled themselves.
        textView.setAlpha(enabled ? 1.f : 0.5f);
        textView.setEnabled(enabled);
        imageView.setEnabled(enabled);
        imageView.setAlpha(enabled ? 1.f : 0.5f);
    }

    public void setText(CharSequence text) {
        this.text = text;
        textView.setText(this.text);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textView.setTextSize(this.textSize);
    }

    public void setSrcDrawable(Drawable srcDrawable) {
        this.srcDrawable = srcDrawable;
        imageView.setImageDrawable(this.srcDrawable);
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public Drawable getSrcDrawable() {
        return srcDrawable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Merges the checked state into the image's drawable state so a state-list drawable can
        // switch images; passing null when unchecked drops that extra state.
        imageView.setImageState(checked ? CHECKED_STATE_SET : null, true);
    }

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public static final int[] UNCHECKED_STATE_SET = {
            -android.R.attr.state_checked
    };

    public ImageView getImageView() {
        return imageView;
    }

}

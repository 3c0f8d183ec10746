/*
 * Shows one day of a sign-in reward row. setData fills a day label, a name, a loaded picture, a
 * background and a received icon from a SignActItem, and records whether the cell is highlighted.
 * After the children are drawn, dispatchDraw paints a highlight drawable over them; it picks and
 * caches that drawable on the first highlighted draw by comparing the view's width with a
 * dimension.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;
import com.zaltatro.shortvideo.common.base.CommonServices;
import com.zaltatro.shortvideoapp.R;

public class FxSignItemView extends LinearLayout{
    private TextView dayText;
    private TextView nameText;
    private ImageView pictureView;
    private ImageView receiveIcon;
    /**
     * Cached highlight drawable, loaded on the first highlighted draw and reused for every later
     * draw of this view.
     */
    private Drawable background;
    /**
     * Set by setData when receiveState is 2; dispatchDraw paints the overlay only while this is
     * true.
     */
    private boolean highlighted = false;
    /**
     * 0 means no overlay resource has been chosen yet; once chosen it is kept, so a later width
     * change does not switch drawables.
     */
    private int backgroundResId = 0;

    public FxSignItemView(Context context) {
        this(context, null);
    }

    public FxSignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FxSignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        setOrientation(VERTICAL);
        // Inflates the item layout into this LinearLayout itself, so the findViewById lookups
        // below find its children; they must come after the inflate.
        inflate(getContext(), R.layout.md, this);
        dayText = (TextView) findViewById(R.id.akj);
        nameText = (TextView) findViewById(R.id.akm);
        pictureView = (ImageView) findViewById(R.id.akl);
        receiveIcon = (ImageView) findViewById(R.id.akk);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws an overlay over the children; the drawable depends on the view's width
        if(highlighted){
            // The width check runs once. A view wider than the dimension gets one drawable, and
            // one equal to it or narrower gets the other.
            if(backgroundResId == 0){
                int width = getWidth();
                int dayViewWidth = getResources().getDimensionPixelSize(R.dimen.jg);
                if(width > dayViewWidth) {
                    backgroundResId = R.drawable.acz;
                }else {
                    backgroundResId = R.drawable.a6d;
                }
            }
            if(background == null) {
                background = getResources().getDrawable(backgroundResId);
            }
            // Bounds are reset on every draw so the overlay stretches to the view's current size.
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setData(NewSignEntity.SignActItem item){
        // A null item leaves the cell showing whatever it showed before.
        if(item != null) {
            dayText.setText("\u7b2c" + item.day + "\u5929");
            // Each @ in the name becomes a line break, so "A@B" shows on two lines;
            // secondOrderName must be non-null here.
            String name = item.secondOrderName.replace("@", "\r\n");
            nameText.setText(name);
            CommonServices.imageLoader().displayImage(item.pictureLink, pictureView, R.drawable.a6f);
            // receiveState 2 turns the overlay on. State 1 means received: it selects the other
            // background and shows the icon. Any other value gets the default background, no icon
            // and no overlay.
            highlighted = item.receiveState == 2;
            boolean hasReceived = item.receiveState == 1;
            setBackgroundResource(hasReceived ? R.drawable.a_b : R.drawable.a_a);
            receiveIcon.setVisibility(hasReceived ? VISIBLE : GONE);
        }
    }

}

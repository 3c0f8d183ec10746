package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel whose content can be expanded (shown) and collapsed (hidden).
 */
public class ExpandView extends FrameLayout {

    private boolean expanded;

    public ExpandView(Context context) {
        super(context);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setChildrenVisibility(View.VISIBLE);
        expanded = true;
    }

    public void collapse() {
        setChildrenVisibility(View.GONE);
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void setChildrenVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}

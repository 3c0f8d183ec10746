/*
 * A View with no drawing or behavior of its own; SwipeTabLittleView finds it in its layout and
 * shows, hides and moves it sideways under the selected tab.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwipeTabLittleIndicator extends View {

    public SwipeTabLittleIndicator(Context context) {
        super(context);
    }

    public SwipeTabLittleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeTabLittleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

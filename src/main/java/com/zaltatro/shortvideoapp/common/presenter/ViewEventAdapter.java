/*
 * Base ViewListener that holds a presenter for subclasses and ignores clicks until a subclass
 * overrides onViewClick.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.view.View;

/**
 * 为View事件提供了Adapter方式的支持。
 */
public class ViewEventAdapter implements ViewListener {

    protected Presenter presenter;

    public ViewEventAdapter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View view) {

    }
}

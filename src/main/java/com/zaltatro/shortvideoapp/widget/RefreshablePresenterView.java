package com.zaltatro.shortvideoapp.widget;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.a_2;
import com.zaltatro.fanxing.core.widget.ptr.b_2;
import com.zaltatro.shortvideo.common.frame.impl.LoadMoreView;
import com.zaltatro.shortvideo.widget.PresenterScrollListener;

/**
 * 下拉刷新的基础Presenter类
 *
 * @param <P> 基础Presenter视图
 */
public class RefreshablePresenterView<P extends LoadMoreView> extends PresenterScrollListener<P> implements b_2 {

    public RefreshablePresenterView(Activity activity, P p) {
        super(activity, p);
    }

    @Override
    public void a() {
    }

    @Override
    public boolean b(PtrFrameLayout frame, View content, View header) {
        // Returns a_2.a's result for the same three views, with no added condition.
        return a_2.a(frame, content, header);
    }

    @Override
    public void a(PtrFrameLayout frame) {
        frame.c();
        // onTimerTick runs after frame.c() on each call.
        onTimerTick();
    }

}

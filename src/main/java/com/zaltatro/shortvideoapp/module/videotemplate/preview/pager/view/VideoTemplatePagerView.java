/*
 * A rounded, ratio-sized page that shows one beat by pairing itself with a
 * VideoTemplatePagerController and a VideoTemplateDelegate. Construction inflates the layout, then
 * creates the controller, then the delegate bound to this view. Calls that bind the beat, set the
 * size or pass activity results are forwarded to the delegate. Both are torn down when the view
 * leaves its window.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.VideoTemplateContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control.VideoTemplateDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control.VideoTemplatePagerController;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

public class VideoTemplatePagerView extends SvRoundRectRatioRelativeLayout {
    private VideoTemplateDelegate delegate;
    private VideoTemplatePagerController controller;
    private View progressView;
    private int mode;

    /**
     * mode is stored before setUp so the controller is built with it; the AttributeSet
     * constructors leave mode at 0.
     */
    public VideoTemplatePagerView(Context context, int mode) {
        super(context, null, 0);
        this.mode = mode;
        setUp();
    }

    public VideoTemplatePagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTemplatePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    /**
     * The controller must exist before the delegate, which takes it. getContext() must be an
     * Activity or the cast throws; the adapter passes its container's context.
     */
    private void setUp() {
        initView();
        controller = new VideoTemplatePagerController(getContext(), this.mode);
        delegate = new VideoTemplateDelegate((Activity) getContext(), controller);
        delegate.attachView(this);
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.video_template_page_layout, this, true);
        progressView = rootView.findViewById(R.id.progress);
        // With attachToRoot true, inflate returns this view itself, so this sets the page's own
        // layout params to fill its parent before the pager adds it.
        rootView.setLayoutParams((new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
    }

    public void bind(BeatEntity videoTemplate, int position) {
        delegate.bindBeat(videoTemplate, position);
    }

    /**
     * Delegate and controller are torn down here and are built only in the constructors, so a page
     * is not meant to be reattached after removal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delegate != null) {
            delegate.onDestroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Returns the same controller as getVideoTemplatePagerController, typed as the contract
     * interface; the adapter uses it to pass the source value.
     */
    public VideoTemplateContract.PlayPager getController() {
        return controller;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; does nothing if the layout has no progress view.
     */
    public void setProgressVisibility(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    public VideoTemplatePagerController getVideoTemplatePagerController() {
        return controller;
    }

    public VideoTemplateDelegate getVideoTemplatePagerDelegate() {
        return delegate;
    }

    public void setContainerSize(int width, int height) {
        delegate.setContainerSize(width, height);
    }

    /**
     * Views do not get activity results on their own, so the owner must call this for the delegate
     * to see them.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Drives the multi-person recording screen. It inflates or finds the multi-show container, then
 * fills a two-column grid with the session's videos and a camera preview GLSurfaceView item. It
 * switches the container between full screen and its first measured size using 100 ms size
 * animations. Start, stop and delete messages and lifecycle calls are passed on to the visible
 * grid holders that implement RecordingCallback or ActivityDelegate. init reads the session stored
 * by onSelect, so onSelect must run before the first bindView. When the session is not all
 * prepared, a 100 ms poll waits for the presenter, then enables the scale button and tells the
 * presenter.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.anim.AnimationAdapter;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.RecordingCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.animation.ViewSizeChangeAnimation;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder.ResumeFlag;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowRecordAdapter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 多人约拍拍摄Presenter
 */
public class SvRecordMultiShowDelegate extends RecordBasePresenter<RecordContract.RecordPresenter>
        implements View.OnClickListener, RecordingCallback {

    private RecyclerView recyclerView;
    private MultiShowRecordAdapter adapter;
    private TextView scaleButton;
    private View rootView;

    /**
     * Container size taken after the first layout pass in init; switchToNormalScreen animates back
     * to it, and 0 means it has not been measured yet.
     */
    private int width;
    private int height;
    private RecordSession session;

    private View multiShowView;
    private GLSurfaceView previewView;
    private FanxingGridLayoutManager layoutManager;

    /**
     * Mirrors the scale button's mode and is changed only by updateScaleButton, which onClick
     * reads to choose the next switch.
     */
    private boolean fullScreen = false;
    /**
     * Holds the readiness poll so that onDestroy and the ready handler in checkPrepared can cancel
     * it.
     */
    private rx.subscriptions.CompositeSubscription subscription;


    public SvRecordMultiShowDelegate(Activity context) {
        super(context);
    }

    @Override
    public void bindView(View rootView) {
        this.rootView = rootView;
        // Setup runs once; later bindView calls only replace rootView, and init still uses the
        // root it was first given.
        if (!initialized) {
            init();
            initialized = true;
        }
    }

    @Override
    public void onSelect(RecordContract.RecordPresenter presenter) {
        super.onSelect(presenter);
        // Kept for init, the statistics event and the recorded duration passed to holders.
        this.session = this.presenter.getRecordSession();
    }

    @Override
    public int getId() {
        return 6;
    }

    @Override
    public void onResume() {
        // Lifecycle code goes through notifyLifeCycle to visible holders, so multiShowView must
        // already exist from init.
        notifyLifeCycle(1);
        // Sends the parent video id, or an empty string when the session has no multi-show data.
        StatisticsReporter.onEventWithValue("dk_costar_record_display", session.getSVMultiShowData() != null ?
                session.getSVMultiShowData().parent_video_id : "");
    }

    @Override
    public void onPause() {
        notifyLifeCycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyLifeCycle(5);
        // Stops the readiness poll if it is still running when the screen is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    protected void init() {
        //主屏
        ViewStub multiShowVS = (ViewStub) rootView.findViewById(R.id.sv_multi_show_vs);
        // A ViewStub leaves the hierarchy once inflated, so on a later lookup the stub is gone and
        // the already-inflated container is found by its own id.
        if (multiShowVS != null) {
            multiShowView = multiShowVS.inflate();
        } else {
            multiShowView = rootView.findViewById(R.id.sv_multi_show_rl);
        }

        recyclerView = (RecyclerView) multiShowView.findViewById(R.id.sv_multi_show_recycleview);
        // Width and height are 0 until layout, so they are read in a posted runnable; they are
        // only overwritten while either is still 0.
        multiShowView.post(new Runnable() {
            @Override
            public void run() {
                if (width == 0 || height == 0) {
                    height = multiShowView.getHeight();
                    width = multiShowView.getWidth();
                }
            }
        });
        //点击遮罩时，除状态 3 外都切回模式 0
        View mask = multiShowView.findViewById(R.id.sv_mask_view);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the record state is 3 a mask tap does nothing; otherwise it asks the
                // presenter for mode 0.
                if (presenter.getRecordState() != 3) {
                    presenter.onModeChanged(0);
                }
            }
        });

        ViewStub mutiScaleVS = (ViewStub) rootView.findViewById(R.id.sv_multi_show_scale_vs);
        // Without this stub scaleButton stays null, which the animation listeners check for; the
        // button starts disabled and in the stretch look until checkPrepared sees the presenter
        // ready.
        if (mutiScaleVS != null) {
            scaleButton = (TextView) mutiScaleVS.inflate();
            scaleButton.setOnClickListener(this);
            scaleButton.setEnabled(false);
            updateScaleButton(false);
        }

        //预览
        View previewItem = LayoutInflater.from(getContext()).inflate(R.layout.sv_multi_show_preview_item_layout, null);
        previewView = (GLSurfaceView) previewItem.findViewById(R.id.participate_sspv);
        // Puts the preview's GL surface in the media overlay layer, above ordinary SurfaceViews in
        // the window but still behind the window itself.
        previewView.setZOrderMediaOverlay(true);

        adapter = new MultiShowRecordAdapter(getActivity(), previewItem);
        List<SVMultiShowVideoEntity> list = session.getMultiShowVideos();
        adapter.setData(list);

        // Two columns; the visible-range lookups in the dispatch methods below use this manager.
        layoutManager = new FanxingGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Polling starts only while the session reports that not everything is prepared.
        if (!session.isMultiShowAllPrepared()) {
            checkPrepared();
        }
    }

    public GLSurfaceView getPreviewView() {
        return previewView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_multi_show_scale_tv) {
            // fullScreen is flipped when an animation starts, so a second tap during the 100 ms
            // animation already picks the opposite switch.
            if (!fullScreen) {
                //满屏
                switchToFullScreen();
            } else {
                //不满屏
                switchToNormalScreen();
            }
        }
    }

    /**
     * Grows the container to the full screen size; height is passed before width, matching
     * switchToNormalScreen.
     */
    public void switchToFullScreen() {
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = ScreenUtils.getScreenHeight(getContext());

        Logger.debug("SvRecordMultiShowDelega", "switchToFullScreen: getDisplayWidth="
                + ScreenUtils.getDisplayWidth(getContext()) + ",getScreenHeight=" + height);
        Animation animation = new ViewSizeChangeAnimation(multiShowView, height, width);
        animation.setDuration(100);
        animation.setAnimationListener(new AnimationAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (multiShowView != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) multiShowView.getLayoutParams();
                    // Clears the top margin that switchToNormalScreen sets, so the full-screen box
                    // starts at the top edge.
                    lp.setMargins(0, 0, 0, 0);

                    //双人模式下顶部留出 padding
                    boolean isDualMode = session.isMultiShowDoubleMode();
                    // Double mode keeps 110 dp of top padding inside the full-screen container;
                    // other modes use none.
                    int pdTop = isDualMode ? ScreenUtils.dpToPx(multiShowView.getContext(), 110) : 0;
                    multiShowView.setPadding(0, pdTop, 0, 0);
                }
                if (scaleButton != null) {
                    updateScaleButton(true);
                }
                // Posts ResumeFlag(false) when growing starts; switchToNormalScreen posts
                // ResumeFlag(true) only after shrinking ends.
                EventBus.getDefault().post(new ResumeFlag(false));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (multiShowView != null && scaleButton != null) {
                    scaleButton.setVisibility(View.VISIBLE);
                }
            }
        });
        multiShowView.startAnimation(animation);
    }

    /**
     * Shrinks back to the size captured in init rather than a fixed size.
     */
    public void switchToNormalScreen() {
        int width = this.width;
        int height = this.height;

        Animation animation = new ViewSizeChangeAnimation(multiShowView, height, width);
        animation.setDuration(100);
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (scaleButton != null) {
                    updateScaleButton(false);
                }
                if (multiShowView != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) multiShowView.getLayoutParams();
                    // Normal mode sits 65 dp below the top with no padding, undoing the
                    // full-screen padding.
                    int marginTop = ScreenUtils.dpToPx(multiShowView.getContext(), 65);
                    lp.setMargins(0, marginTop, 0, 0);

                    multiShowView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EventBus.getDefault().post(new ResumeFlag(true));
            }

        });
        multiShowView.startAnimation(animation);
    }

    /**
     * 更新切换屏幕按钮状态
     */
    private void updateScaleButton(boolean isFullMoe) {
        // Single place that sets fullScreen, so the flag, label and icon change together: full
        // screen shows the multi-mode text and icon, normal mode the stretch ones.
        fullScreen = isFullMoe;
        int imgRes = fullScreen ? R.drawable.sv_scale_btn_multi_mode : R.drawable.sv_scale_btn_stretch_mode;
        int txtRes = fullScreen ? R.string.sv_multi_screen_txt : R.string.sv_stretch_screen_txt;
        scaleButton.setText(txtRes);
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
    }

    @Override
    public void handleMessage(Message message) {
        // Message 38 sends the session's current recorded duration to holders as a delete, 26
        // starts and 37 stops recording; other codes are ignored.
        if (message.what == 38) {
            onRecordDeleted(session.getRecordedDuration());
        } else if (message.what == 26) {
            onStartRecording();
        } else if (message.what == 37) {
            onStopRecording();
        }
    }

    @Override
    public void onStartRecording() {
        if (layoutManager != null) {
            //需要操作刷新的holder
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStartRecording: first = " + firstItemPosition
                    + ",last = " + lastItemPosition);
            // The visible range is inclusive, so first 0 and last 3 visit positions 0, 1, 2 and 3.
            for (int i = firstItemPosition; i < lastItemPosition + 1; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingCallback) {
                    RecordingCallback recordingCallback = (RecordingCallback) holder;
                    recordingCallback.onStartRecording();
                }
            }
        }
    }

    @Override
    public void onStopRecording() {
        // Same visible-holder pass as onStartRecording, calling onStopRecording on each matching
        // holder.
        if (layoutManager != null) {
            //需要操作刷新的holder
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStopRecording: first = " + firstItemPosition
                    + ",last = " + lastItemPosition);
            for (int i = firstItemPosition; i < lastItemPosition + 1; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingCallback) {
                    RecordingCallback recordingCallback = (RecordingCallback) holder;
                    recordingCallback.onStopRecording();
                }
            }
        }
    }

    @Override
    public void onRecordDeleted(long current) {
        // Each visible RecordingCallback holder gets the same duration value, for example the
        // session's recorded duration from handleMessage or checkPrepared.
        if (layoutManager != null) {
            //需要操作刷新的holder
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStopRecording: first = " + firstItemPosition
                    + ",last = " + lastItemPosition);
            for (int i = firstItemPosition; i < lastItemPosition + 1; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecordingCallback) {
                    RecordingCallback recordingCallback = (RecordingCallback) holder;
                    recordingCallback.onRecordDeleted(current);
                }
            }
        }
    }

    /**
     * Posted to the container's queue, so the dispatch runs on the UI thread after pending layout,
     * when the visible positions are current.
     */
    private void notifyLifeCycle(final int lifeCycler) {
        multiShowView.post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null) {
                    //需要操作刷新的holder
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    Logger.debug("SvRecordMultiShowDelega", "lifeCycler: first = " + firstItemPosition
                            + ",last = " + lastItemPosition + ",lifeCycler=" + lifeCycler + ",belong="
                            + getContext().getClass().getSimpleName());
                    for (int i = firstItemPosition; i < lastItemPosition + 1; i++) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        // Only holders that implement ActivityDelegate receive the lifecycle code,
                        // through LifeCycleDispatcher.
                        if (holder instanceof ActivityDelegate) {
                            ActivityDelegate activityDelegate = (ActivityDelegate) holder;
                            ActivityDelegate.LifeCycleDispatcher.dispatch(activityDelegate, lifeCycler);
                        }
                    }
                }
            }
        });

    }

    private void checkPrepared() {
        // Ticks start at once and repeat every 100 ms on the io scheduler; onBackpressureDrop
        // discards ticks while the main thread is still handling an earlier one.
        Subscription checkPrepare = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS, Schedulers.io()).onBackpressureDrop().map(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long aLong) {
                Logger.debug("SvRecordMultiShowDelega", "call: " + aLong + "thread name = " + Thread.currentThread().getName());
                return presenter.isPrepared();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isPrepared) {
                // Readiness is read again on the main thread rather than taken from the value
                // mapped on the io thread.
                Boolean ready = presenter.isPrepared();
                Logger.debug("SvRecordMultiShowDelega", "call: " + ready);
                // On the first ready result the button is enabled, message 29 goes to the
                // presenter, the poll is cancelled, and visible holders are refreshed with the
                // recorded duration.
                if (ready) {
                    scaleButton.setEnabled(ready);
                    presenter.sendMessage(29, Message.obtain());
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    onRecordDeleted(session.getRecordedDuration());
                }
            }
        }, new SimpleErrorAction());

        // The first poll is wrapped in a CompositeSubscription so onDestroy and the ready handler
        // can unsubscribe it.
        if (subscription == null) {
            subscription = new rx.subscriptions.CompositeSubscription(checkPrepare);
        }
    }

}

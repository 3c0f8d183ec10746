/*
 * Drives the effect-editing screen. initView binds the widgets and click handling. setController
 * then builds the multi-show delegate once, takes its player and preview views, registers a
 * one-shot layout pass that sizes the preview and corner mask, and fills the effect strip. Holding
 * an effect item starts that effect through the controller and releasing the strip stops it, with
 * press and release animations on the item's icon. Clicks, seek bar events and play or pause go to
 * the controller and, when present, to the delegate, which is kept in step. initView must run
 * before setController, because setController and setupEffects use the views it finds.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.base.DelegateGroup;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.EffectAdapter;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate.MultiShowEffectDelegate;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.report.VideoViewResizer;

public class EditEffectViewImpl implements View.OnClickListener, EditView, FrameEditorView.ProgressListener {
    private EditController controller;
    private View rootView;
    /**
     * Used only outside double mode, to compute the preview's inner size from the session for the
     * corner mask.
     */
    private VideoViewResizer viewSizeHelper = new VideoViewResizer();
    private ImageView backButton;
    private TextView nextButton;
    private CornerMaskView cornerMask;
    private ImageView startPlayButton;
    private FrameEditorView frameEditor;
    private SvHorizontalListView effectsList;
    private EditPlayerView playerView;
    private ImageView revokeButton;
    private View guideView;
    /**
     * Set once fitPreview has resized the preview, so later calls return without changing the
     * layout again.
     */
    private boolean sizeApplied = false;
    /**
     * Loaded in initView. The pressed animation plays on long press, and the released one plays on
     * action-up only if an effect was being added.
     */
    private Animation pressedAnim, releasedAnim;
    /**
     * Icon layout of the item last long-pressed. Its animation is cleared before another icon
     * starts, and action-up uses it to hide its mask.
     */
    private View selectedIconView;
    private ImageView surfaceMask;
    /**
     * Stays null until setController creates a DelegateGroup holding the multi-show delegate, so
     * lifecycle calls made before then do nothing.
     */
    private ActivityController lifecycleHelper;
    private MultiShowEffectDelegate multiShowHelper;
    private View previewView;

    @Override
    public void initView(View mRoot) {
        rootView = mRoot;
        backButton = (ImageView) mRoot.findViewById(R.id.fx_sv_edit_back_btn);
        nextButton = (TextView) mRoot.findViewById(R.id.fx_sv_edit_next_btn);
        cornerMask = (CornerMaskView) mRoot.findViewById(R.id.fx_sv_surface_corner_mask_view);
        startPlayButton = (ImageView) mRoot.findViewById(R.id.fx_sv_edit_start_play_btn);
        frameEditor = (FrameEditorView) mRoot.findViewById(R.id.fx_sv_frame_editor);
        effectsList = (SvHorizontalListView) mRoot.findViewById(R.id.fx_sv_effects_list);
        revokeButton = (ImageView) mRoot.findViewById(R.id.fx_sv_edit_revoke);
        // setupEffects later sets the real state from controller.canRevoke().
        revokeButton.setEnabled(false);//默认false
        guideView = mRoot.findViewById(R.id.fx_sv_edit_guide);
        surfaceMask = (ImageView) mRoot.findViewById(R.id.fx_sv_surfaceview_mask);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startPlayButton.setOnClickListener(this);
        guideView.setOnClickListener(this);
        revokeButton.setOnClickListener(this);

        pressedAnim = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.fx_sv_effect_pressed_anim);
        releasedAnim = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.fx_sv_effect_released_anim);

    }

    /**
     * Measured sizes are only valid after layout, so the preview sizing waits for the first global
     * layout pass and then unregisters itself, running once.
     */
    private void bindLayoutListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Calling on a dead ViewTreeObserver throws IllegalStateException, so the listener
                // is removed and the work done only while the observer is still alive.
                if (rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // In double mode the preview's own measured size is passed as the aspect
                    // source, so fitPreview keeps that shape: a 1080x1920 preview gives realHeight
                    // 1920 and realWidth 1920*0.5625 = 1080.
                    if (controller.getSession().isMultiShowDoubleMode()) {
                        int width = previewView.getMeasuredWidth();
                        int height = previewView.getMeasuredHeight();
                        previewView.setBackgroundResource(R.color.dk_transparent);
                        fitPreview(previewView, new int[]{width, height});
                    } else {
                        // Otherwise the size comes from the session and the delegate lays out its
                        // own views; a null result leaves the corner mask unchanged.
                        int[] resize = viewSizeHelper.calculateSizeFromSession(previewView, getController().getSession());
                        multiShowHelper.updateLayout();
                        if (resize != null && resize.length >= 1) {
                            cornerMask.setInnerSize(resize[0], resize[1]);
                            cornerMask.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
    }

    /**
     * Runs on every setController call, so the effect list, adapter and strip listeners are set
     * again each time.
     */
    private void setupEffects() {
        //设置特效列表
        frameEditor.setEffectList(controller.getEffectList());
        frameEditor.setOnProgressChangedListener(this);

        // Shared by the long-click and action-up handlers below, so starting and stopping an
        // effect go through the controller the same way.
        EffectAdapter.EffectItemListener listener = new EffectAdapter.EffectItemListener() {
            @Override
            public void onEffectStart(int index) {
                getController().startEffect(index);
                StatisticsReporter.onEvent("dk_publish_videoeffect_add");
            }

            @Override
            public void onEffectEnd() {
                getController().stopEffect();
            }
        };

        //当前特效列表
        effectsList.setAdapter(new EffectAdapter(getController().getContext(), getController().getEffectProvider(), listener, null));

        // The list position is turned into an effect index by the provider's getEffectIndex before
        // it reaches the controller, so the strip order can differ from the effect numbering.
        effectsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("EditEffectViewImpl", "on item " + position + " long clicked.");
                if (selectedIconView != null) selectedIconView.clearAnimation();

                // Items without the icon layout start nothing, and selectedIconView keeps pointing
                // at the previous icon.
                View iconView = view.findViewById(R.id.fx_sv_effect_anim_layout);
                if (iconView != null) {
                    iconView.findViewById(R.id.fx_sv_hor_mask_view).setVisibility(View.VISIBLE);
                    iconView.clearAnimation();
                    iconView.startAnimation(pressedAnim);
                    selectedIconView = iconView;
                    listener.onEffectStart(getController().getEffectProvider().getEffectIndex(position));
                    // syncPlay makes the delegate play alongside the controller while the item is
                    // held.
                    if (multiShowHelper != null) multiShowHelper.syncPlay();
                }

                return false;
            }
        });

        // Fires when the finger lifts from the strip. isAdding is read before onEffectEnd so that
        // it reflects the state at release, since stopEffect runs in between.
        effectsList.setActionListener(new SvHorizontalListView.ActionListener() {
            @Override
            public void onActionUp() {
                Logger.log("EditEffectViewImpl", "on item action up.");
                boolean isAdding = getController().isAddingEffect();
                listener.onEffectEnd();

                if (multiShowHelper != null) multiShowHelper.syncPause();

                // The held icon's mask is hidden and its pressed animation cleared; the released
                // animation plays only if an effect was being added.
                if (selectedIconView != null) {
                    if (selectedIconView.findViewById(R.id.fx_sv_hor_mask_view) != null) {
                        selectedIconView.findViewById(R.id.fx_sv_hor_mask_view).setVisibility(View.INVISIBLE);
                    }
                    selectedIconView.clearAnimation();

                    if (isAdding) {
                        selectedIconView.startAnimation(releasedAnim);
                    }
                }
            }
        });

        // Once shown, the guide is hidden again by a tap handled in onClick.
        if (SessionManager.getInstance().shouldShowEffectGuide()) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }

        // The controller drives the frame editor's seek bar directly.
        getController().setSeekBar(frameEditor.getSeekBar());

        //重设hv_listview divider的宽度
        int mPerWidth = ScreenUtils.dp2px(getController().getContext(), 50);
        // The divider width spaces 4.5 items of 50dp across the screen width minus 15dp, with four
        // dividers between them. Example at density 3 on a 1080px screen: screenW = 1080 - 45 =
        // 1035, items take 4.5*150 = 675, so each divider is (1035 - 0 - 675)/4 = 90px.
        int screenW = ScreenUtils.getScreenWidth(getController().getContext()) - ScreenUtils.dp2px(getController().getContext(), 15);
        int marginW = ScreenUtils.dp2px(getController().getContext(), 0);
        float newDivWidth = (screenW - marginW - 4.5f * mPerWidth) / 4;
        Logger.log("EditEffectViewImpl", "listview reset div width to " + newDivWidth);
        // The cast truncates any fraction of a pixel.
        effectsList.setDividerWidth((int) newDivWidth);

        // Revoke state is read after the effect list is in place; refreshRevokeState repeats this
        // check later.
        setRevokeEnabled(controller.canRevoke());
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    /**
     * The null check makes delegate creation, corner-mask click handling, the layout listener and
     * the lifecycle group happen only on the first call. Later calls only hand the player view to
     * the controller again and rerun setupEffects.
     */
    @Override
    public void setController(EditController controller) {
        this.controller = controller;

        if (multiShowHelper == null) {
            multiShowHelper = new MultiShowEffectDelegate(this.controller.getContext(), controller);
            multiShowHelper.attachView(rootView);
            playerView = multiShowHelper.getPlayerView();
            previewView = multiShowHelper.getPreviewView();

            cornerMask.setOnClickListener(this);
            bindLayoutListener();

            if (lifecycleHelper == null) lifecycleHelper = new DelegateGroup();
            lifecycleHelper.addDelegate(multiShowHelper);
        }

        getController().setPlayerView(playerView);

        setupEffects();
    }

    public EditController getController() {
        return controller;
    }

    @Override
    public void setPositionMs(int mCurrent) {
        Logger.log("EditEffectViewImpl", "setPositionMs: " + mCurrent);
        frameEditor.setProgress(mCurrent);
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // The play button shows only while paused; pausing is done by tapping the corner mask, as
        // handled in onClick.
        if (isPlaying) {
            startPlayButton.setVisibility(View.GONE);
        } else {
            startPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshRevokeState() {
        setRevokeEnabled(controller.canRevoke());
    }

    @Override
    public void setSurfaceMaskVisible(boolean s) {
        surfaceMask.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateProgressMaxValue(long max) {
        Logger.log("EditEffectViewImpl", "updateProgressMaxValue: " + max);
        if (frameEditor != null) {
            frameEditor.setMaxProgressValue(max);
        }
    }

    /**
     * Each action needs LoginChecker.check() to pass, and all but the guide tap are also ignored
     * while an effect is being added. Play needs the player stopped and the corner-mask tap needs
     * it playing, so that tap is the pause control. The corner mask is matched by reference, not
     * by id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fx_sv_edit_back_btn) {
            if (LoginChecker.check() && !getController().isAddingEffect()) {
                getController().back();
                StatisticsReporter.onEvent("dk_publish_videoeffect_back");
            }
        } else if (v.getId() == R.id.fx_sv_edit_next_btn) {
            if (LoginChecker.check() && !getController().isAddingEffect()) {
                getController().next();
                StatisticsReporter.onEvent("dk_publish_videoeffect_save");
                // Local uploads report one extra event on save.
                if (getController().getSession().isLocalUpload()) {
                    StatisticsReporter.onEvent("dk_upload_tab_videoeffect_save");
                }
            }
        } else if (v.getId() == R.id.fx_sv_edit_start_play_btn) {
            if (LoginChecker.check()
                    && !getController().isAddingEffect()
                    && !getController().isPlaying()) {
                getController().play(true);
                if (multiShowHelper != null) multiShowHelper.syncPlay();
            }
        } else if (v.getId() == R.id.fx_sv_edit_guide) {
            if (LoginChecker.check()) {
                v.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.fx_sv_edit_revoke) {
            if (LoginChecker.check()
                    && !getController().isAddingEffect()
            ) {
                getController().revoke();
                StatisticsReporter.onEvent("dk_publish_videoeffect_delete");
            }
        } else if (v == cornerMask) {
            if (LoginChecker.check()
                    && !getController().isAddingEffect()
                    && getController().isPlaying()) {
                getController().pause();
                if (multiShowHelper != null) multiShowHelper.syncPause();
            }
        }
    }

    /**
     * Each seek bar event goes to the controller first and then to the delegate, if one exists.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        getController().onProgressChanged(seekBar, progress, fromUser);
        if (multiShowHelper != null) multiShowHelper.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        getController().onStartTrackingTouch(seekBar);
        if (multiShowHelper != null) multiShowHelper.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getController().onStopTrackingTouch(seekBar);
        if (multiShowHelper != null) multiShowHelper.onStopTrackingTouch(seekBar);
    }

    /**
     * 按视频宽高比计算预览窗口大小
     *
     * @param view
     * @param size
     */
    public void fitPreview(View view, int[] size) {
        // Applies at most once and needs the player view from setController. A zero width or
        // height in size returns early, which also keeps the ratios below from dividing by zero.
        if (sizeApplied || playerView == null) {
            return;
        }
        int videoWidth = size[0];
        int videoHeight = size[1];

        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        //宽高比
        float rateWH = (videoWidth * 1.0f) / (videoHeight * 1.0f);
        float rateHW = (videoHeight * 1.0f) / (videoWidth * 1.0f);
        int width = view.getWidth();
        int height = view.getHeight();
        int realWidth, realHeight;
        // Landscape video fills the view width and limits its height; portrait or square video
        // fills the height and limits its width. Example: size 1080x1350 in a 1000x1600 view gives
        // realHeight 1600 and realWidth 1600*0.8 = 1280. That is wider than 1000, so width becomes
        // 1000 and height 1000*1.25 = 1250.
        if (videoWidth > videoHeight) { //横向视频
            realWidth = width;
            realHeight = (int) (width * rateHW);
            if (realHeight > height) {
                realHeight = height;
                realWidth = (int) (realHeight * rateWH);
            }
        } else { //竖向或方形视频
            realHeight = height;
            realWidth = (int) (realHeight * rateWH);
            if (realWidth > width) {
                realWidth = width;
                realHeight = (int) (width * rateHW);
            }
        }
        // The view's layout params are resized in place and a layout is requested; the corner mask
        // gets the same inner size, so its frame matches the fitted video.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = realWidth;
        lp.height = realHeight;
        view.setLayoutParams(lp);
        view.requestLayout();
        cornerMask.setInnerSize(realWidth, realHeight);
        cornerMask.setVisibility(View.VISIBLE);
        sizeApplied = true;
    }

    /**
     * The null check covers calls made before initView has found the button.
     */
    private void setRevokeEnabled(boolean enable) {
        if (revokeButton != null) {
            revokeButton.setEnabled(enable);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Lifecycle calls reach the delegate through lifecycleHelper and are skipped until
     * setController creates it.
     */
    @Override
    public void onResume() {
        if (lifecycleHelper != null) lifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        if (lifecycleHelper != null) lifecycleHelper.onPause();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {
        if (lifecycleHelper != null) lifecycleHelper.onStart();
    }

    @Override
    public void onStop() {
        if (lifecycleHelper != null) lifecycleHelper.onStop();
    }

    @Override
    public void onDestroy() {
        if (lifecycleHelper != null) lifecycleHelper.onDestroy();
    }

    @Override
    public void onLeave() {
        if (lifecycleHelper != null) lifecycleHelper.onLeave();
    }
}

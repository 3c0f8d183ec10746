/*
 * Wraps a content view and a status TextView, both found by id after inflation, and drives two
 * vertical pull gestures from dispatchTouchEvent while still passing down, up and cancel events to
 * the children. Pulling down moves a 40dp loading image in from just above the top edge. Releasing
 * at least refreshThreshold below the touch point starts its animation and calls
 * RefreshListener.onRefresh, after which gestures are ignored until setRefreshing(false). Pulling
 * up translates the content view by at most maxOffset; on release it snaps to 0 or to -maxOffset,
 * calls onRefreshFinished and locks pull-up until resetPosition.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * 拖动刷新
 */
public class DkPullToRefreshLayout extends FrameLayout {
    private static final String logTag = DkPullToRefreshLayout.class.getSimpleName();

    /**
     * Only these two states exist; while a pull direction is enabled, pullState returns to IDLE on
     * each down, up and cancel.
     */
    private static final int PULL_STATE_IDLE = 0;
    private static final int PULL_STATE_MOVE = 2;

    private View contentView; // 内容view
    private float downX; // 按下时的x坐标
    private float downY; // 按下时的y坐标
    private int viewPagerId; // ViewPager的控件id
    private int loadStatusId; // 显示加载状态的tv的id
    private TextView loadStatusView;
    private SimpleDraweeView loadingImage;

    private int touchSlop;
    /**
     * The initial 400 is replaced in initMetrics by 100dp converted to pixels.
     */
    private int refreshThreshold = 400; // 触发刷新的临界值
    private boolean canRefreshTop = false; // 是否能下拉刷新
    private boolean canRefreshBottom = false; // 是否能上拉刷新
    private boolean refreshing = false; // 是否正在加载
    /**
     * Decides which sign moveContent accepts: false allows only upward (negative) offsets, true
     * only downward ones.
     */
    private boolean holdingOffset; // 是否保持着偏移量
    /**
     * Set on every pull-up release and cleared only by resetPosition, so the host must reset
     * before the next pull-up can move anything.
     */
    private boolean pullUpLocked; // 是否拉起后锁定刷新
    private int pullState; // 拉动的状态
    /**
     * The largest content shift in pixels. onMeasure writes it only in branches that change a
     * margin, except the non-single short-screen branch, which sets it on every measure.
     */
    private int maxOffset;
    private int tabBarHeight;
    private RefreshListener refreshListener;
    private boolean singlePlayer = false; // 是否是单独界面
    private boolean loopMode = false;

    private Animatable loadingAnimatable;

    public DkPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both ids fall back to default ids when attrs are absent or do not set them.
     */
    public DkPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.DkPullToRefreshLayout);
        viewPagerId = typedArray.getResourceId(
                R.styleable.DkPullToRefreshLayout_viewpage_id,
                R.id.fx_sv_player_viewpager);

        loadStatusId = typedArray
                .getResourceId(
                        R.styleable.DkPullToRefreshLayout_loadstatus_id,
                        R.id.fx_sv_load_status_tv);
        typedArray.recycle();
    }

    private void initMetrics() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshThreshold = ScreenUtils.dipToPx(getContext(), 100f);
        tabBarHeight = (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(viewPagerId);
        loadStatusView = (TextView) findViewById(loadStatusId);
    }

    /**
     * Casts to FrameLayout.LayoutParams and edits the margin in place without requesting layout;
     * onMeasure posts that request itself.
     */
    private void setBottomMargin(View view, int margin) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = margin;
    }

    private int getBottomMargin(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        return layoutParams.bottomMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The indicator is added once, on the first layout. It is 40dp square and centered
        // horizontally, and its -40dp top margin keeps it just above the visible area until
        // showPullIndicator translates it down.
        if (null == loadingImage) {
            loadingImage = new SimpleDraweeView(getContext());
            LayoutParams params = new LayoutParams(
                    ScreenUtils.dipToPx(getContext(), 40f), ScreenUtils.dipToPx(getContext(), 40f));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = -ScreenUtils.dipToPx(getContext(), 40f);
            loadingImage.setImageResource(R.drawable.dk_loading_clip_001);
            loadingImage.setVisibility(GONE);
            addView(loadingImage, params);
        }
    }

    /**
     * contentView must already be resolved by onFinishInflate, because the margin is written
     * straight into its layout params.
     */
    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
        if (this.singlePlayer) {
            // 单独界面时去掉内容view的底部边距
            setBottomMargin(contentView, 0);
        }
    }

    public void setLoopMode(boolean loopMode) {
        this.loopMode = loopMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: 1080x2340 gives 2.17 and takes the tall branch; 1080x1920 gives 1.78 and takes
        // the short branch.
        float rate = height * 1.0f / width * 1.0f;
        boolean requestLayout = false;
        // Single mode changes only the status view: its bottom margin is tabBarHeight on tall
        // screens and 0 otherwise. The other mode also lifts the content. Tall screens give
        // content tabBarHeight, status twice that and maxOffset tabBarHeight. Short screens give
        // content 0, status tabBarHeight and maxOffset twice tabBarHeight.
        if (singlePlayer) {
            float margin = getBottomMargin(loadStatusView);
            if (rate >= 1.9f) {
                if (margin != tabBarHeight) {
                    setBottomMargin(loadStatusView, tabBarHeight);
                    maxOffset = tabBarHeight;
                    requestLayout = true;
                }
            } else {
                if (margin != 0) {
                    setBottomMargin(loadStatusView, 0);
                    maxOffset = tabBarHeight;
                    requestLayout = true;
                }
            }
        } else {
            float margin = getBottomMargin(contentView);
            if (rate >= 1.9f) {
                if (margin != tabBarHeight) {
                    setBottomMargin(contentView, tabBarHeight);
                    setBottomMargin(loadStatusView, tabBarHeight * 2);
                    maxOffset = tabBarHeight;
                    requestLayout = true;
                }
            } else {
                maxOffset = tabBarHeight * 2;
                if (margin != 0) {
                    setBottomMargin(contentView, 0);
                    setBottomMargin(loadStatusView, tabBarHeight);
                    requestLayout = true;
                }
            }
        }

        // The margins were changed during a measure pass, so a new layout is posted rather than
        // requested now. The next measure finds the margins already matching and posts nothing,
        // which ends the cycle.
        if (requestLayout) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        // 刷新状态下不处理拉动
        if ((canRefreshTop || canRefreshBottom) && !refreshing) {
            // Coordinates are relative to this layout, and every threshold below compares only the
            // vertical distance from the down point.
            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();

            if (action == MotionEvent.ACTION_DOWN) {
                Logger.log(logTag, "action down");
                downX = x;
                downY = y;
                pullState = PULL_STATE_IDLE;

            } else if (action == MotionEvent.ACTION_MOVE) {
                // Example: with touchSlop 8 and downY 500, a move to y=520 gives 20, enough to
                // start a pull-down whose indicator sits 20 px down.
                boolean allowMove = Math.abs(downY - y) >= touchSlop;
                if (allowMove && pullState == PULL_STATE_IDLE) {
                    // 检测到下拉操作，且指针移动方向为向下
                    if (y - downY > 0 && canRefreshTop) {
                        // 检测到移动范围超过touchSlop，则进入PULL_STATE动画状态
                        Logger.log(logTag, "start pulldown");

                        pullState = PULL_STATE_MOVE;
                        showPullIndicator(y - downY);
                    } else if (y - downY < 0 && canRefreshBottom && !pullUpLocked) {
                        // 检测到上拉操作，且指针移动方向为向上
                        Logger.log(logTag, "start pullup");

                        pullState = PULL_STATE_MOVE;
                        moveContent(y - downY);
                    }
                }
                // Once pulling, each move is routed by the current sign of the distance. Returning
                // true keeps the move from the children, while a move in a direction that is not
                // enabled falls through to super.
                if (pullState == PULL_STATE_MOVE) {
                    if (y - downY > 0 && canRefreshTop) {
                        Logger.log(logTag, "pulldown move");
                        showPullIndicator(y - downY);
                        return true;
                    } else if (y - downY < 0 && canRefreshBottom && !pullUpLocked) {
                        Logger.log(logTag, "pullup move");
                        moveContent(y - downY);
                        return true;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (pullState == PULL_STATE_MOVE) {
                    // If both directions are enabled, the pull-up branch runs only for an upward release.
                    if (canRefreshTop) {
                        // This runs on any release while pull-down is enabled, so an upward
                        // release with both directions on also ends in resetLoadingView, because
                        // its distance is negative.
                        if (y - downY >= refreshThreshold) {
                            Logger.log(logTag, "pull to refresh");
                            // 触发下拉刷新
                            startRefresh();
                        } else {
                            Logger.log(logTag, "pull fail");
                            resetLoadingView();
                        }
                    }
                    if (canRefreshBottom && (!canRefreshTop || y - downY < 0)) {
                        // The lock stops further pull-ups even when the content snaps back to 0,
                        // until resetPosition clears it.
                        pullUpLocked = true;
                        float tranY = contentView.getTranslationY();
                        // -maxOffset / 2 uses integer division. Example with maxOffset 150: a
                        // translation of -60 is above -75 and snaps back to 0, while -100 is held
                        // at -150.
                        if (tranY > -maxOffset / 2) {
                            contentView.setTranslationY(0);
                            holdingOffset = false;
                        } else {
                            moveContent(-maxOffset);
                            holdingOffset = true;
                        }
                        // onRefreshFinished fires on each pull-up release, whether the content
                        // snapped back or was held.
                        if (refreshListener != null) {
                            refreshListener.onRefreshFinished();
                        }
                    }
                    this.pullState = PULL_STATE_IDLE;
                }
                this.pullState = PULL_STATE_IDLE;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                this.pullState = PULL_STATE_IDLE;
                Logger.log(logTag, "cancel");
            }
        }
        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    /**
     * 设置可以下拉
     */
    public void setCanRefreshTop(boolean canRefreshTop) {
        Logger.log(logTag, "canRefreshTop: " + canRefreshTop);
        this.canRefreshTop = canRefreshTop;
    }

    /**
     * 设置可以上拉
     */
    public void setCanRefreshBottom(boolean canRefreshBottom) {
        this.canRefreshBottom = canRefreshBottom;
    }

    /**
     * 设置刷新中
     * @param refreshing 是否正在刷新
     */
    public void setRefreshing(boolean refreshing) {
        // Both true and false hide the indicator; passing false is what reopens gesture handling
        // after startRefresh.
        this.refreshing = refreshing;
        resetLoadingView();
    }

    private void startRefresh() {
        // Setting this first makes dispatchTouchEvent skip gesture handling for the rest of this
        // touch and any later ones until setRefreshing(false).
        refreshing = true;
        // The indicator keeps the translation it had at release while the animated drawable loads
        // at 40dp. Its Animatable is started if present and kept so resetLoadingView can stop it.
        ImageLoader.loadResourceImageWithListener(loadingImage,
                R.drawable.dk_loading_pulltorefresh,
                new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (animatable != null) {
                            animatable.start();
                        }
                        loadingAnimatable = animatable;
                    }
                },
                ScreenUtils.dipToPx(getContext(), 40f),
                ScreenUtils.dipToPx(getContext(), 40f));

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void resetLoadingView() {
        // The null checks cover calls made before a refresh animation exists or before the first
        // onLayout creates the image. The image is restored to its static first frame and moved
        // back above the top edge.
        if (null != loadingAnimatable && loadingAnimatable.isRunning()) {
            loadingAnimatable.stop();
        }
        if (null != loadingImage) {
            loadingImage.setImageResource(R.drawable.dk_loading_clip_001);
            loadingImage.setTranslationY(0);
            loadingImage.setVisibility(GONE);
        }
    }

    /**
     * 显示下拉标志
     */
    private void showPullIndicator(final float pullDeltaY) {
        float drawPullY = pullDeltaY;
        // The indicator stops at refreshThreshold. Example at 100dp and density 3: a 450 px pull
        // draws at 300 px, while the release check still uses the full 450.
        if (drawPullY >= refreshThreshold) {
            drawPullY = refreshThreshold;
        }
        if (null != loadingImage) {
            if (loadingImage.getVisibility() != VISIBLE) {
                loadingImage.setVisibility(VISIBLE);
            }
            loadingImage.setTranslationY(drawPullY);
        }
    }

    /**
     * Offsets are clamped to maxOffset in magnitude, and zero is ignored. Example with maxOffset
     * 150 and holdingOffset false: -200 becomes -150, and any positive offset is dropped.
     */
    public void moveContent(float offsetY) {
        if (holdingOffset && offsetY > 0) {
            if (offsetY > maxOffset) {
                offsetY = maxOffset;
            }
            if (null != contentView && offsetY != 0) {
                contentView.setTranslationY(offsetY);
            }
        } else if (!holdingOffset && offsetY < 0) {
            if (offsetY <= -maxOffset) {
                offsetY = -maxOffset;
            }
            if (null != contentView && offsetY != 0) {
                contentView.setTranslationY(offsetY);
            }
        }
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void resetPosition() {
        // Clears the lock set on pull-up release; holdingOffset keeps whatever value it had.
        contentView.setTranslationY(0);
        pullUpLocked = false;
    }

    public void setLoadingText(String text) {
        // Null or empty text leaves the current status text unchanged.
        if (null != loadStatusView && !TextUtils.isEmpty(text)) {
            loadStatusView.setText(text);
        }
    }

    /**
     * 下拉刷新监听
     */
    public interface RefreshListener {
        /**
         * 刷新开始
         */
        void onRefresh();

        /**
         * 上拉操作结束
         */
        void onRefreshFinished();
    }
}

/*
 * Shows a title above a horizontally scrolling, two-row grid of catalog covers, and keeps at most
 * one visible animated cover playing, chosen at random among the visible positions.
 * updateVisibleAnimations is the single control point: it runs 500 ms after setCatalogs, whenever
 * scrolling settles, and on a 5-second timer while the adapter's animating flag is true. Any
 * scroll movement stops every cover and clears that flag. Tapping a cover reports a click
 * statistic and opens BeatListFragment for that catalog. The timer starts in initView and keeps
 * ticking until cancelTimer is called, which nothing in this class does.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.CatalogAdapter;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CatalogsHeadView extends LinearLayout {
    private RecyclerView recyclerView;
    /**
     * Created by a field initializer, which runs after super() but before the constructor body, so
     * initView always finds a non-null adapter.
     */
    private CatalogAdapter adapter = new CatalogAdapter();
    private TextView titleView;
    private Subscription timerSubscription;
    /**
     * Picks which visible position gets to animate on each update.
     */
    Random random = new Random();

    /**
     * Converted from dp when the view is constructed; these are the left/right padding, the bottom
     * padding and the gap between grid cells.
     */
    int horizontalPadding = ScreenUtils.dip2px(getContext(), 15);
    int bottomPadding = ScreenUtils.dip2px(getContext(), 6);
    int itemSpacing = ScreenUtils.dip2px(getContext(), 3);
    private List<CatalogEntity> catalogs;
    private int sourceType;
    /**
     * Defaults to "1" until setCatalogs is called, and is sent as the "type" parameter of the
     * click statistic.
     */
    private String catalogType = "1";

    public CatalogsHeadView(Context context) {
        super(context);
        initView();
    }

    public CatalogsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CatalogsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The source type and catalog type are kept for the click handler, where a source type of 4
     * changes how the list screen is launched.
     */
    public void setCatalogs(List<CatalogEntity> datas, int from, String type) {
        this.catalogs = datas;
        this.sourceType = from;
        this.catalogType = type;
        if (adapter == null) {
            return;
        }
        adapter.setData(datas);
        // Runs 500 ms later on the main executor so the new items can be laid out first; before
        // layout the visible range is negative and the update returns early.
        ThreadExecutor.MAIN.schedule(new Runnable() {
            @Override
            public void run() {
                updateVisibleAnimations(true);
            }
        }, 500);
    }

    public void initView() {
        inflate(getContext(), R.layout.sv_catalogs_head_view, this);
        setOrientation(VERTICAL);
        setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleView = (TextView) findViewById(R.id.tv);
        // Span count 2 in horizontal orientation; the decoration below treats odd positions as the
        // lower row and positions from 2 on as later columns.
        recyclerView.setLayoutManager(new FanxingGridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Example: position 3 gives 3 % 2 = 1, so top = itemSpacing / 2, and 3 / 2f = 1.5
                // ≥ 1, so left = itemSpacing; position 0 gets neither offset.
                if (parent.getChildAdapterPosition(view) % 2 != 0) {
                    outRect.top = itemSpacing / 2;
                }
                if ((parent.getChildAdapterPosition(view) / 2f) >= 1) {
                    outRect.left = itemSpacing;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle picks a new cover to play; dragging or settling stops them all and sets the
                // flag false, so timer ticks do nothing during a scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisibleAnimations(true);
                } else {
                    updateVisibleAnimations(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(9);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The clicked position indexes the adapter's current items; the id is turned into
                // a string by concatenation and an empty hash is sent.
                CatalogEntity catalogEntity = adapter.getItems().get(position);
                StatsReporter.reportBeatPointSonglibClick(2, catalogEntity.getId() + "", StatisticsParamBuilder.create().put("hash", "").put("type", catalogType).build());
                Bundle bundle = new Bundle();
                bundle.putInt(BeatListFragment.BEAT_FROM_KEY, sourceType);
                bundle.putInt(BeatListFragment.CATALOG_ID_KEY, catalogEntity.getId());
                // Source type 4 starts the list with request code 999 and needs the view's context
                // to be an Activity; every other source type starts it from the plain context.
                if (sourceType == 4) {
                    BeatListFragment.start((Activity) getContext(), bundle, catalogEntity.getName(), 999);
                } else {
                    BeatListFragment.start(getContext(), bundle, catalogEntity.getName());
                }
            }
        });
        // Ticks every 5000 ms on the main thread; onBackpressureDrop discards ticks the main
        // thread cannot keep up with. A tick re-picks a cover only while the last update was
        // called with true. Errors are only printed.
        timerSubscription = Observable.interval(5000, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (adapter != null && adapter.animating) updateVisibleAnimations(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Stops the periodic re-pick; nothing here restarts the timer afterwards.
     */
    public void cancelTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * 随机播放一个可见目录封面的动画，其余的停止
     */
    public void updateVisibleAnimations(boolean animating) {
        if (recyclerView == null || (adapter == null && !isActivated())) {
            return;
        }
        FanxingGridLayoutManager layoutManager = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // No laid-out item gives a negative last position, so there is nothing to animate.
        if (lastVisible < 0) {
            return;
        }
        if (firstVisible < 0) firstVisible = 0;
        if (firstVisible > lastVisible) return;
        // The flag is set before any cover changes, so later timer ticks follow this latest call.
        adapter.setAnimating(animating);
        // Example: first 2, last 7 gives nextInt(6) in 0..5, plus 2, so any of 2..7 inclusive.
        int randNumber = random.nextInt(lastVisible - firstVisible + 1) + firstVisible;
        Logger.debug("randNumber " + randNumber);
        CatalogAdapter.CatalogViewHolder viewHolder;
        RecyclerView.ViewHolder holder;
        for (int i = firstVisible; i <= lastVisible; i++) {
            // Positions with no bound view holder return null and are skipped.
            holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder instanceof CatalogAdapter.CatalogViewHolder) {
                viewHolder = (CatalogAdapter.CatalogViewHolder) holder;
                if (viewHolder.imageView.getController() == null) {
                    continue;
                }
                Animatable animatable = viewHolder.imageView.getController().getAnimatable();
                if (animatable == null) {
                    continue;
                }
                // If the chosen position has no controller or animatable, no cover plays until the
                // next update. An already running cover is not restarted. With animating false,
                // every visible cover is stopped.
                if (animating && randNumber == i) {
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                } else {
                    animatable.stop();
                }
            }
        }
    }
}

/*
 * Feeds a grid RecyclerView with a user's works (TopicEntity items) and adds synthetic rows around
 * them: an optional appointment entry, a draft-box entry, an empty or error row, and a "no more"
 * footer. getItemViewType, getItemCount and getItem all work from the same flags
 * (appointmentEntrance, draft, hasFooter) and the inherited items list, so they must stay in step
 * when any row rule changes. onAttachedToRecyclerView reads the span count and makes the non-cell
 * rows span the full width. createHolder builds a holder for each type, and adapterType 1 selects
 * the montage layouts and sizes. The draft holders ask DraftManager for the draft count on every
 * bind. The montage draft can decode video frames on an IO thread into an LruCache shared by the
 * whole adapter and keyed by url plus time.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.shortvideo.helper.SessionManager;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.common.utils.Logger;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.modul.listplaygif.GifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewTagUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.itemview.MineMontageOpusItemView;
import com.zaltatro.shortvideoapp.itemview.MineOpusItemView;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

import java.util.ArrayList;
import java.util.List;

import android.util.LruCache;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The works themselves live in the inherited items list. Every other row is derived here from
 * flags, which is why the counting and position methods are overridden.
 */
@SuppressWarnings("rawtypes")
public class AboutMeAdapter extends HolderAdapter<TopicEntity, BaseViewHolder<TopicEntity>> {
    /**
     * A value of 1 selects the montage layouts and 18dp spacing, 2 selects the liked-works wording
     * in the empty row, and any other value uses the plain works layout and wording.
     */
    private int adapterType;
    /**
     * A value of 1 makes the empty-row message depend on the login state; any other value makes it
     * depend on hostState.
     */
    private int pageType;
    /**
     * In the grid, TYPE_OPUS and TYPE_DRAFT_ENTRANCE each fill one cell, and every other type
     * spans the whole row.
     */
    private static final int TYPE_NO_MORE = 1;
    private static final int TYPE_OPUS = 2;
    private static final int TYPE_ADD_MORE = 3;
    private static final int TYPE_APPOINTMENT = 4;
    private static final int TYPE_DRAFT_ENTRANCE = 100;

    private boolean hasFooter;
    private boolean appointmentEntrance; // 是否有预约入口，默认无
    private int spacing5dp;
    private boolean hostState;// 是否为本人status
    /**
     * Read from the GridLayoutManager in onAttachedToRecyclerView and 0 until then. makeItemSize
     * divides by it, so work and draft holders need the adapter attached to a grid first.
     */
    private int spanCount; // 每行的列数
    private boolean showErrorView = false;
    private String errorMsg;
    private RefreshClickListener refreshClickListener;

    /**
     * Height of the empty or error row. It is applied when that holder is created and again on
     * every bind, so a change reaches recycled holders.
     */
    private int headerHeight;
    private int appointmentHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 30.0F); // 预约高度
    private int bottomMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 7.0F); // 预约底部margin

    /**
     * Cell size shared by all work and draft cells. makeItemSize recomputes it only while it is
     * unset or wider than tall.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * The one draft shown in the draft entry. Null removes that row and lets isEmpty report true.
     */
    private VideoDraft draft;
    /**
     * Holds decoded video frames for loadVideoFrame, keyed by url plus start time, and is limited
     * by total bytes, not by entry count.
     */
    private final LruCache<String, Bitmap> bitmapCache;

    public AboutMeAdapter(int adapterType, int pageType) {
        this.adapterType = adapterType;
        this.pageType = pageType;
        spacing5dp = ScreenUtils.dip2px(AppGlobal.getApplication(), 5.0f);

        // The cache gets 15% of the maximum heap, measured in bytes. For example, a 256 MB heap
        // gives about 38.4 MB.
        float percent = 0.15f;
        long maxMemory = Runtime.getRuntime().maxMemory();// 获取最大分配内存 单位字节
        int cacheSize = (int) ((float) maxMemory * percent);
        // Math.max keeps the size at least 1, because LruCache rejects a maximum of zero or less.
        bitmapCache = new LruCache<String, Bitmap>(Math.max(1, cacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is weighed by its pixel bytes so that the byte limit above holds.
                return value.getByteCount();
            }
        };
    }

    /**
     * Only stored. The empty row picks it up on its next bind, because no redraw is triggered
     * here.
     */
    public void setHostState(boolean hostState) {
        this.hostState = hostState;
    }

    public void setRefreshClickListener(RefreshClickListener listener) {
        this.refreshClickListener = listener;
    }

    /**
     * The span lookup is installed only for a GridLayoutManager; with any other manager spanCount
     * stays 0.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = ((GridLayoutManager) lm);
            spanCount = glm.getSpanCount();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int i) {
                    // The lookup asks this adapter's own view type on every call, so span sizes
                    // follow flag changes at the next layout.
                    int pType = AboutMeAdapter.this.getItemViewType(i);
                    if (pType == 0
                            || pType == TYPE_ADD_MORE
                            || pType == TYPE_NO_MORE
                            || pType == TYPE_APPOINTMENT) {
                        // For example, with spanCount 3 the appointment row takes 3 cells while
                        // each work takes 1.
                        return spanCount;
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every branch below assigns viewType, so this initial value is never returned unchanged.
        int viewType = TYPE_APPOINTMENT;
        // With no works and no draft, the only possible rows are the appointment row (if enabled)
        // and the empty row. Every position after the appointment row maps to TYPE_ADD_MORE, the
        // footer position included.
        if (isEmpty()) {
            if (appointmentEntrance) {
                if (position == 0) {
                    viewType = TYPE_APPOINTMENT;
                } else {
                    viewType = TYPE_ADD_MORE;
                }
            } else {
                viewType = TYPE_ADD_MORE;
            }
        } else if (position == 0 && getDraftCount() > 0 && !appointmentEntrance) {
            viewType = TYPE_DRAFT_ENTRANCE;
        } else if (position == 1 && getDraftCount() > 0 && appointmentEntrance) {
            viewType = TYPE_DRAFT_ENTRANCE;
        } else if (position == 0 && appointmentEntrance) {
            viewType = TYPE_APPOINTMENT;
        } else {
            // This is checked after the appointment and draft cases, so the footer never replaces
            // those rows. getItemCount() - 1 is always the last row.
            if (hasFooter && position == (getItemCount() - 1)) {
                viewType = TYPE_NO_MORE;
            } else {
                viewType = TYPE_OPUS;
            }
        }
        return viewType;
    }

    /**
     * 设置HeaderView的高度
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        // Only the empty-state row uses headerHeight, and it exists only while isEmpty is true, so
        // other states skip the notifyDataSetChanged() call.
        if (isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws every row, so the empty or error row rebinds with the new flag.
     */
    public void setShowErrorView(boolean showErrorView) {
        this.showErrorView = showErrorView;
        notifyDataSetChanged();
    }

    /**
     * 展示错误布局，错误码为1170012时显示errorMsg，否则显示默认提示
     */
    public void setError(boolean showError, int errorCode, String errorMsg) {
        this.showErrorView = showError;
        // Only this one error code keeps the caller's message. Any other code clears it, so the
        // error row falls back to its default network-error text.
        if (errorCode == 1170012) {
            this.errorMsg = errorMsg;
        } else {
            this.errorMsg = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // This must count exactly the rows that getItemViewType(int) can return. A change to any of these counts
        // needs matching changes in getItemViewType(int) and getItem.
        return super.getItemCount() + getEmptyRowCount() + getHeaderCount() + getDraftCount() + getFooterCount() + getAppointmentCount();
    }

    @Override
    public TopicEntity getItem(int position) {
        // Removes the leading rows to index the works list. For example, with the appointment and
        // draft rows, position 2 maps to item 0. For the leading rows the index is negative, and
        // what comes back depends on the inherited getItem.
        int itemPosition = position - getHeaderCount() - getEmptyRowCount() - getDraftCount() - getAppointmentCount();
        return super.getItem(itemPosition);
    }

    private int getEmptyRowCount() {
        // While this is 1 no works exist, so getItem's offset never has to skip a real work.
        return isEmpty() ? 1 : 0;
    }

    public int getDraftCount() {
        return draft == null ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        // A pending draft counts as content, so the empty row disappears once a draft is set, even
        // with no works.
        return draft == null && super.isEmpty();
    }

    @Override
    public void addData(List<TopicEntity> list) {
        // This is computed before addAll, so it is the index of the first new work, offset by the
        // appointment and draft rows. A null or empty list changes nothing.
        int position = items.size() + getDraftCount() + getAppointmentCount();
        // Captured before adding. In an empty adapter the empty row was showing, and a range
        // insert would leave it in place, so a full redraw is used instead.
        boolean wasEmpty = isEmpty();
        if (list != null && list.size() > 0) {
            items.addAll(list);
            if (wasEmpty) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(position, list.size());
            }
        }
    }

    @Override
    public BaseViewHolder<TopicEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns null for any view type not handled here. The draft holders capture the draft current
     * at creation, and onBindViewHolder keeps them up to date.
     */
    public BaseViewHolder<TopicEntity> createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        BaseViewHolder<TopicEntity> vh = null;

        if (viewType == TYPE_NO_MORE) { // 没有更多
            View noMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_no_more_item, parent, false);
            vh = new NoMoreViewHolder(noMore);
        } else if (viewType == TYPE_ADD_MORE) {
            View noMore = LayoutInflater.from(context).inflate(R.layout.fx_common_wait_refresh_layout, parent, false);
            ViewGroup.LayoutParams lp = noMore.getLayoutParams();
            // Set at creation so that the first layout already uses headerHeight.
            lp.height = headerHeight;
            RefreshViewHolder vh_refresh = new RefreshViewHolder(noMore);
            vh = vh_refresh;
            vh_refresh.setTypeParams(adapterType, pageType);
        } else if (viewType == TYPE_APPOINTMENT) { // 预约入口
            View view = LayoutInflater.from(context).inflate(R.layout.sv_mine_montage_oppointment_item_view, parent, false);
            // The cast holds because inflating with the RecyclerView as parent produces
            // RecyclerView layout params.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.height = appointmentHeight;
            lp.bottomMargin = bottomMargin;
            vh = new AppointmentViewHolder(view);
        } else if (viewType == TYPE_OPUS) {  //作品
            View view = null;
            // OpusViewHolder casts the root view to the item view class that matches adapterType,
            // so the layout chosen here must agree with that cast.
            if (adapterType == 1){
                view = LayoutInflater.from(context).inflate(R.layout.sv_mine_montage_opus_item_view, parent, false);
            }else {
                view = LayoutInflater.from(context).inflate(R.layout.sv_about_me_sub_fragment_adapter, parent, false);
            }
            // Only the height is set. The width comes from the grid cell.
            makeItemSize(parent, view, viewType);
            vh = new OpusViewHolder(adapterType,view, spanCount);
        } else if (viewType == TYPE_DRAFT_ENTRANCE) {
            if (adapterType == 1) {
                final View draftView = LayoutInflater.from(context).inflate(R.layout.sv_me_montage_draft_item, parent, false);
                makeItemSize(parent, draftView, viewType);
                vh = new DraftMontageViewHolder(draftView, spanCount, draft);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.sv_about_me_sub_draft_entrance, parent, false);
                makeItemSize(parent, view, viewType);
                vh = new DraftEntranceViewHolder(view, spanCount, draft);
            }
        }
        return vh;
    }

    private void makeItemSize(ViewGroup parent, View itemView, int viewType) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // With adapterType 1 the 120:339.5 ratio always makes the width larger than the height, so
        // the size is recomputed on every call. Otherwise it is computed once.
        if (itemWidth == 0 || itemHeight == 0 || itemWidth > itemHeight) {
            // Depends on the parent already being measured when holders are created.
            int w = parent.getMeasuredWidth();
            // The gaps are counted as spanCount + 1, one on each outer edge plus one between each
            // pair of cells.
            int space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            if (adapterType == 1) {
                space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_18dp);
                // Example: w = 1080, space = 54 and spanCount = 1 give itemWidth (1080 - 108) / 1
                // = 972 and itemHeight 972 * 120 / 339.5 ≈ 343.
                itemWidth = (w - space * (spanCount + 1)) / spanCount;
                itemHeight = (int) (itemWidth * 120f / 339.5f);
            } else {
                // Example: w = 1080, space = 15 and spanCount = 3 give itemWidth (1080 - 60) / 3 =
                // 340 and itemHeight 340 * 4 / 3 = 453.
                itemWidth = (w - space * (spanCount + 1)) / spanCount;
                itemHeight = itemWidth * 4 / 3;
            }
            FxLogger.debug("AboutMeAdapter", "makeItemSize: {width=" + w + ",space=" + space + ",itemWidth=" + itemWidth + "]");
        }
        lp.height = itemHeight;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<TopicEntity> holder, int position) {
        // State is pushed into each holder before bindData runs, so bindData reads the current
        // draft, height and error values.
        if (holder != null) {
            holder.setPosition(position);
            if (holder instanceof DraftEntranceViewHolder) {
                ((DraftEntranceViewHolder) holder).setDraft(draft);
            } else if (holder instanceof DraftMontageViewHolder) {
                ((DraftMontageViewHolder) holder).setDraft(draft);
            } else if (holder instanceof RefreshViewHolder) {
                // 刷新头部，设置高度
                if (((RefreshViewHolder) holder).itemView.getLayoutParams().height != headerHeight) {
                    ((RefreshViewHolder) holder).itemView.getLayoutParams().height = headerHeight;
                }
                ((RefreshViewHolder) holder).setHostState(hostState);
                ((RefreshViewHolder) holder).setShowError(showErrorView);
                ((RefreshViewHolder) holder).setErrorMessage(errorMsg);
                ((RefreshViewHolder) holder).setRefreshListener(refreshClickListener);
            }
            // getItem is called for every row, including the non-work rows. Those holders'
            // bindData ignore the argument.
            holder.bindData(getItem(position));
            holder.setOnItemClickListener(getOnItemClickListener());
        }
    }

    /**
     * 展示草稿箱入口
     */
    public void setDraft(VideoDraft draft) {
        // Handles three cases: a draft added, a draft removed, and a draft replaced. Passing null
        // when no draft is set does nothing. Each case notifies row 0 and then redraws everything.
        if (this.draft == null && draft != null) {
            this.draft = draft;
            notifyItemInserted(0);
            notifyDataSetChanged();
        } else if (this.draft != null && draft == null) {
            this.draft = draft;
            notifyItemRemoved(0);
            notifyDataSetChanged();
        } else if (draft != null) {
            this.draft = draft;
            notifyItemChanged(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing on bind. RefreshViewHolder extends it to draw the empty or error state.
     */
    public static class PlaceholderViewHolder extends BaseViewHolder<TopicEntity> {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(TopicEntity data) {
        }
    }

    /**
     * The adapter sets its fields on every bind before bindData runs. bindData then shows either
     * the tappable error state or an empty-list message.
     */
    public class RefreshViewHolder extends PlaceholderViewHolder {
        private ImageView refreshImg;
        private TextView refreshText;
        private RefreshClickListener refreshListener;
        private boolean showError;
        private String errorMessage;
        private boolean hostState;
        private int adapterType;
        private int pageType;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            refreshImg = (ImageView) itemView.findViewById(R.id.fx_common_refresh_img);
            refreshText = (TextView) itemView.findViewById(R.id.fx_common_refresh_text);
            // Pushes the image 20dp down inside the row.
            refreshImg.setPadding(0, ScreenUtils.dip2px(refreshImg.getContext(), 20.0F), 0, 0);

        }

        public void setTypeParams(int adapterType, int pageType) {
            this.adapterType = adapterType;
            this.pageType = pageType;
        }

        public void setHostState(boolean hostState) {
            this.hostState = hostState;
        }

        public void setShowError(boolean showError) {
            this.showError = showError;
        }

        public void setErrorMessage(String message) {
            this.errorMessage = message;
        }

        public void setRefreshListener(RefreshClickListener listener) {
            this.refreshListener = listener;
        }

        @Override
        public void bindData(TopicEntity data) {
            // Error mode takes priority over the empty message, and the whole row becomes the tap
            // target for the refresh callback.
            if (showError) {
                Drawable emptyDrawable = refreshImg.getContext().getResources().getDrawable(R.drawable.sv_list_empty_anim);
                refreshImg.setImageDrawable(emptyDrawable);
                // errorMessage is null unless setError received its one matching code, so the
                // fixed network-error text is the usual case.
                if (TextUtils.isEmpty(errorMessage)) {
                    refreshText.setText("网络链接出错，点击屏幕重新刷新");
                } else {
                    refreshText.setText(errorMessage);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                });
            } else {
                // Clears the listener, because holders are reused; a row that had shown the error
                // would otherwise still trigger a refresh.
                itemView.setOnClickListener(null);
                refreshImg.setImageResource(R.drawable.dk_pub_empty_img_works_240x240);
                String message = null;
                // Example: adapterType 2 with pageType 1 depends on login only, while adapterType
                // 2 with another pageType and hostState false gives the third-person liked-works
                // text.
                if (adapterType == 2) {
                    if (pageType == 1) {
                        message = UserSession.isLoggedIn() ? "你还没有喜欢的作品哦" : "你还没有登录";
                    } else {
                        message = hostState ? "你还没有喜欢的作品哦" : "ta还没有喜欢的作品哦";
                    }
                } else {
                    if (pageType == 1) {
                        // Logged in, the message is the montage prompt for adapterType 1 and the
                        // plain "no works" text otherwise; logged out, it is the login prompt.
                        message = UserSession.isLoggedIn() ? adapterType == 1 ? "你还没有作品哦，快去串视频吧" : "你还没有作品哦" : "你还没有登录";
                    } else {
                        message = hostState ? adapterType == 1 ? "你还没有作品哦，快去串视频吧" : "你还没有作品哦" : "ta还没有作品哦";
                    }
                }
                refreshText.setText(message);
                // The text color is set only in this branch.
                refreshText.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * Shows a fixed layout and binds nothing.
     */
    public class NoMoreViewHolder extends BaseViewHolder<TopicEntity> {

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(TopicEntity data) {
        }
    }

    /**
     * An inner class, because bindData reads the adapter's appointmentEntrance. Only one of the
     * two item-view fields is set, depending on adapterType.
     */
    public class OpusViewHolder extends BaseViewHolder<TopicEntity> {

        private MineOpusItemView opusItemView;
        private MineMontageOpusItemView montageItemView;
        private int spanCount;
        private int adapterType;

        public OpusViewHolder(int adapterType, View itemView, int spanCount) {
            super(itemView);
            this.adapterType = adapterType;
            this.spanCount = spanCount;
            if (this.adapterType == 1) {
                montageItemView = ((MineMontageOpusItemView) itemView);
            } else {
                opusItemView = ((MineOpusItemView) itemView);
            }

        }

        @Override
        public void bindData(TopicEntity data) {
            int position = getAdapterPosition();
            int space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            if (adapterType == 1) {
                space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_18dp);
            }
            // Skips the full-width appointment row when passing the position to setGridSpacing.
            // The draft row is not subtracted because it fills one cell like a work.
            if (appointmentEntrance) {
                position = position - 1;
            }
            BaseRecyclerAdapter.setGridSpacing(itemView, position, spanCount, space);
            if (data != null) {
                if (adapterType == 1) {
                    montageItemView.bind(data);
                } else {
                    // The view count is formatted by StringUtils, with "万" replaced by "w".
                    opusItemView.getNumTv().setText(StringUtils.formatCount(data.getViews()).replace("万", "w"));
                    String url = "";
                    // The GIF cover is used first, then the list cover resized to getImageSize(),
                    // and otherwise an empty url.
                    if (!TextUtils.isEmpty(data.getGif_cover())) {
                        url = data.getGif_cover();
                    } else if (!TextUtils.isEmpty(data.getListShowCover())) {
                        url = ImageUrlUtils.getSizedUrl(data.getListShowCover(), getImageSize());
                    }
                    // The url tag skips reloading when a recycled view already shows this url.
                    Object obj = opusItemView.getTag();
                    if (obj == null || !obj.equals(url)) {
                        opusItemView.setTag(url);
                        opusItemView.loadImage(url, opusItemView.getImageView());
                    }
                    // Label types 4, 2 and 6 each put a different image in the star slot, 5 shows
                    // only the cgc view, and any other value hides both. Every branch sets both
                    // views because holders are recycled.
                    if (data.getLable_type() == 4) {
                        opusItemView.getStarState().setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                        opusItemView.getStarState().setVisibility(View.VISIBLE);
                        opusItemView.getCgcState().setVisibility(View.GONE);
                    } else if (data.getLable_type() == 2) {
                        opusItemView.getStarState().setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
                        opusItemView.getStarState().setVisibility(View.VISIBLE);
                        opusItemView.getCgcState().setVisibility(View.GONE);
                    } else if (data.getLable_type() == 5) {
                        opusItemView.getCgcState().setVisibility(View.VISIBLE);
                        opusItemView.getStarState().setVisibility(View.GONE);
                    } else if (data.getLable_type() == 6) {
                        opusItemView.getStarState().setImageResource(R.drawable.dk_pub_label_tj_70x30);
                        opusItemView.getStarState().setVisibility(View.VISIBLE);
                        opusItemView.getCgcState().setVisibility(View.GONE);
                    } else {
                        opusItemView.getStarState().setVisibility(View.GONE);
                        opusItemView.getCgcState().setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * A fixed size string passed to ImageUrlUtils.getSizedUrl for list covers.
         */
        public String getImageSize() {
            return "373x497";
        }
    }

    /**
     * Keeps its own draft reference, which the constructor sets and which onBindViewHolder
     * refreshes through setDraft before each bind.
     */
    public static class DraftEntranceViewHolder extends BaseViewHolder<TopicEntity> {

        private SVFrescoImageView coverImage;
        private VideoDraft draft;
        private TextView draftNum;
        private int spanCount;
        private float radius;

        public DraftEntranceViewHolder(View itemView, int spanCount, VideoDraft draft) {
            super(itemView);
            this.draft = draft;
            this.spanCount = spanCount;
            coverImage = (SVFrescoImageView) itemView.findViewById(R.id.dk_draft_entrance_iv);
            draftNum = (TextView) itemView.findViewById(R.id.dk_draft_num);
            radius = ScreenUtils.dip2px(itemView.getContext(), 4.0F);
        }

        @Override
        public void bindData(TopicEntity data) {
            if (draft != null) {
                // The count text changes only when the loaded list is non-empty. Otherwise it
                // keeps what it showed before.
                DraftManager.getInstance().loadDrafts(new SessionManager.EmptyDraftListener() {
                    @Override
                    public void onDraftsLoaded(List<VideoDraft> vs) {
                        super.onDraftsLoaded(vs);
                        if (vs != null && !vs.isEmpty()) {
                            draftNum.setText("草稿箱 " + vs.size());
                        }
                    }

                });
                int position = getAdapterPosition();
                // The plain draft cell always uses 5dp spacing, whatever adapterType is.
                int space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
                BaseRecyclerAdapter.setGridSpacing(itemView, position, spanCount, space);
                String url = draft.getCoverPath();
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = "file://" + url;
                }
                // The cover is loaded only while logged in; otherwise the view keeps whatever it
                // last showed.
                if (UserSession.isLoggedIn()) {
                    if (!ViewTagUtils.isTagEqual(coverImage, url)) {
                        FxLogger.debug("DraftViewHolder", url);
                        coverImage.setTag(url);
                        DraweeHelper.forView(coverImage).placeholder(R.color.fx_sv_img_emtry).url(url).roundingParams(RoundingParams.fromCornersRadius(radius)).show();
                    }
                }

            }
        }

        public void setDraft(VideoDraft draft) {
            this.draft = draft;
        }
    }

    /**
     * An inner class so that bindData can call the adapter's loadMaterialImage. All sizes are
     * fixed in the constructor from the screen width.
     */
    public class DraftMontageViewHolder extends BaseViewHolder<TopicEntity> {
        public SvRoundRectRatioRelativeLayout layout;
        public LinearLayout imgsLayout;
        public SimpleDraweeView img1;
        public SimpleDraweeView img2;
        public SimpleDraweeView img3;
        public SimpleDraweeView img4;
        public ImageView imgsCover;
        public View bottomBg;
        public TextView songName;
        public TextView singer;

        private int itemHeight;//根布局的高度 item_height = portrait_w * 120 / 339
        private int contentWidth;//内容宽度，根布局的宽度 portrait_w = screen_w -（m_l + m_r）
        private int imagesHeight;//4宫格视频图片的高度 imgs_layout_height = portrait_w * 70 / 339
        private int bottomBgHeight;//底部背景部分的高度 bottom_bg_height = portrait_w * 50 / 339
        private int sideMargin;//内容左右两侧的间距，距离左右两边各m_l，m_r

        private VideoDraft draft;
        private TextView draftNum;
        private int spanCount;

        public DraftMontageViewHolder(View view, int spanCount, VideoDraft draft) {
            super(view);

            this.draft = draft;
            this.spanCount = spanCount;
            draftNum = (TextView) view.findViewById(R.id.dk_draft_num);
            layout = (SvRoundRectRatioRelativeLayout) view;
            imgsLayout = (LinearLayout) view.findViewById(R.id.dk_montage_imgs_layout);
            img1 = (SimpleDraweeView) view.findViewById(R.id.dk_montage_img_1);
            img2 = (SimpleDraweeView) view.findViewById(R.id.dk_montage_img_2);
            img3 = (SimpleDraweeView) view.findViewById(R.id.dk_montage_img_3);
            img4 = (SimpleDraweeView) view.findViewById(R.id.dk_montage_img_4);
            imgsCover = (ImageView) view.findViewById(R.id.dk_montage_imgs_cover);
            bottomBg = view.findViewById(R.id.dk_montage_bottom_bg);
            songName = (TextView) view.findViewById(R.id.dk_montage_song_name);
            singer = (TextView) view.findViewById(R.id.dk_montage_singer);

            sideMargin = ScreenUtils.dip2px(view.getContext(), 18.0F); // m_r = m_l = 18dp
            contentWidth = ScreenUtils.getScreenWidth(view.getContext()) - sideMargin * 2;//portrait_w = screen_w - 2*m_r
            // Adding 0.5 before the int cast rounds to the nearest pixel. Example: screen 1080 and
            // margin 54 give contentWidth 972, itemHeight 344, imagesHeight 201 and bottomBgHeight
            // 143.
            itemHeight = (int) (contentWidth * 120f / 339f + 0.5f);
            imagesHeight = (int) (contentWidth * 70f / 339f + 0.5f);
            bottomBgHeight = (int) (contentWidth * 50f / 339f + 0.5f);
        }

        @Override
        public void bindData(TopicEntity data) {
            // Size, margins and heights are reapplied on every bind so that a reused view matches
            // this layout.
            layout.setRadius(10.0F);
            layout.setSize(contentWidth, itemHeight);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            lp.height = itemHeight;
            // The margin is on the top and sides only, not the bottom.
            lp.setMargins(sideMargin, sideMargin, sideMargin, 0);
            itemView.setLayoutParams(lp);

            ViewGroup.LayoutParams imgs_layout_lp = imgsLayout.getLayoutParams();
            imgs_layout_lp.height = imagesHeight;
            imgsLayout.setLayoutParams(imgs_layout_lp);

            ViewGroup.LayoutParams imgs_cover_lp = imgsCover.getLayoutParams();
            // The image cover spans half the height of the image strip.
            imgs_cover_lp.height = imagesHeight / 2;
            imgsCover.setLayoutParams(imgs_cover_lp);

            ViewGroup.LayoutParams bottom_bg_lp = bottomBg.getLayoutParams();
            bottom_bg_lp.height = bottomBgHeight;
            bottomBg.setLayoutParams(bottom_bg_lp);
            if (draft != null) {
                DraftManager.getInstance().loadDrafts(new SessionManager.EmptyDraftListener() {
                    @Override
                    public void onDraftsLoaded(List<VideoDraft> vs) {
                        super.onDraftsLoaded(vs);
                        if (vs != null && !vs.isEmpty()) {
                            draftNum.setText("草稿箱 " + vs.size());
                        }
                    }

                });
                int position = getAdapterPosition();
                int space = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_18dp);
                BaseRecyclerAdapter.setGridSpacing(itemView, position, spanCount, space);

                // SMLvSession drafts fill the four image slots and the audio text. Other sessions
                // only set the audio text.
                if (draft.getSession() instanceof SMLvSession) {
                    SMLvSession session = (SMLvSession) draft.getSession();
                    // This loop only logs the material covers and first frames; nothing is drawn
                    // from it.
                    Logger.logDefault("smLvSession.getVideoList().size(): " + session.getVideoList().size());
                    for (int i = 0; i < session.getVideoList().size(); i++) {
                        if (session.getVideoList().get(i).mMaterial != null) {
                            Logger.logDefault("smLvSession.getVideoList().get(i).video.cover: " + i + session.getVideoList().get(i).mMaterial.cover);
                            Logger.logDefault("smLvSession.getVideoList().get(i).video.firstFrameImg: " + i + session.getVideoList().get(i).mMaterial.firstFrameImg);
                        }
                    }

                    // Text is cleared when the audio data is missing, because holders are reused.
                    if (session.mAudioEntity != null && !TextUtils.isEmpty(session.mAudioEntity.audio_name)) {
                        songName.setText(session.mAudioEntity.audio_name);
                    } else {
                        songName.setText("");
                    }
                    if (session.mAudioEntity != null && !TextUtils.isEmpty(session.mAudioEntity.author_name)) {
                        singer.setText(" - " + session.mAudioEntity.author_name);
                    } else {
                        singer.setText("");
                    }

                    // Four fixed slots. loadMaterialImage blanks any slot without a matching
                    // material.
                    loadMaterialImage(session, 0, img1);
                    loadMaterialImage(session, 1, img2);
                    loadMaterialImage(session, 2, img3);
                    loadMaterialImage(session, 3, img4);
                } else {
                    if (draft.getSession().getAudioEntity() != null && !TextUtils.isEmpty(draft.getSession().getAudioEntity().audio_name)) {
                        songName.setText(draft.getSession().getAudioEntity().audio_name);
                    } else {
                        songName.setText("");
                    }
                    if (draft.getSession().getAudioEntity() != null && !TextUtils.isEmpty(draft.getSession().getAudioEntity().author_name)) {
                        singer.setText(" - " + draft.getSession().getAudioEntity().author_name);
                    } else {
                        singer.setText("");
                    }
                }
            }
        }

        public void setDraft(VideoDraft draft) {
            this.draft = draft;
        }
    }

    /**
     * 加载素材图片
     */
    private void loadMaterialImage(SMLvSession session, int pos, SimpleDraweeView iv) {
        // Logged out, every slot is shown blank.
        if (!UserSession.isLoggedIn()) {
            iv.setImageDrawable(null);
        } else {
            if (session.isMv()) {
                VideoMaterialEntity entity = session.mvData;
                String url = entity.link;
                // The four slots show frames from the same MV video spaced 2000 apart. For
                // example, startTime 1000 gives 1000, 3000, 5000 and 7000.
                long startTime = entity.startTime + pos * 2000;
                // The placeholder is set before the asynchronous decode so that a recycled slot
                // doesn't keep showing an old frame.
                iv.setImageResource(R.color.fx_sv_img_emtry);
                loadVideoFrame(iv, url, startTime);
            } else {
                if (session.getVideoList().size() > pos && session.getVideoList().get(pos).mMaterial != null) {
                    String url = session.getVideoList().get(pos).mMaterial.cover;
                    String firstFrameImg = session.getVideoList().get(pos).mMaterial.firstFrameImg;
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.loadUrlImage(iv, url, R.color.fx_sv_img_emtry, false);
                    } else if (!TextUtils.isEmpty(firstFrameImg)) {
                        if (!firstFrameImg.startsWith("http")) {
                            firstFrameImg = "file://" + firstFrameImg;
                        }
                        DraweeHelper.forView(iv).placeholder(R.color.fx_sv_img_emtry).url(firstFrameImg).show();
                    } else {
                        iv.setImageDrawable(null);
                    }
                } else {
                    iv.setImageDrawable(null);
                }
            }
        }
    }

    // 在IO线程截取视频指定时间的帧（先查缓存），回到主线程后只在tag仍匹配时显示
    private void loadVideoFrame(final ImageView iv, final String url, final long startTime) {
        // The key joins url and time, for example "u" with 2000 gives "u2000". The tag is set
        // before the async work, so a later bind overwrites it and onNext drops stale frames.
        final String key = url + startTime;
        iv.setTag(key);
        // The empty value only triggers the chain. The real work runs in map on the IO scheduler.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                Bitmap bitmap = bitmapCache.get(key);
                // A recycled cached bitmap is treated as missing and decoded again.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = ImageUtils.getVideoFrame(url, 1, startTime);
                    // Only usable bitmaps are cached, so a failed decode is retried on the next
                    // bind.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmapCache.put(key, bitmap);
                    }
                }
                return bitmap;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                // Shows the result only if the view still carries this key, so a view rebound to
                // another frame isn't overwritten.
                if (ViewTagUtils.isTagEqual(iv, key)) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        iv.setImageResource(R.color.fx_sv_img_emtry);
                    } else {
                        iv.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * This only stores the flag, but the row count and the type of the last row in getItemViewType(int) change
     * with it.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    @Override
    public int getFooterCount() {
        // Counted by getItemCount and used by getItemViewType for the last row.
        return hasFooter ? 1 : 0;
    }

    /**
     * 设置预约入口
     */
    public void setAppointmentEntrance(boolean appointmentEntrance) {
        // Only stores the flag. getItemCount, getItemViewType, getItem and OpusViewHolder spacing
        // all change with it, so the caller must redraw.
        this.appointmentEntrance = appointmentEntrance;
    }

    public boolean isAppointmentEntrance() {
        return appointmentEntrance;
    }

    /** The appointment banner row (the same as the appointment entrance). */
    public boolean isBannerShown() {
        // Returns the same flag as isAppointmentEntrance.
        return appointmentEntrance;
    }

    public void setBannerShown(boolean shown) {
        // Like setAppointmentEntrance, this triggers no redraw.
        setAppointmentEntrance(shown);
    }

    /** The no-more footer row (the same as setHasFooter), redrawn at once. */
    public void setFooterShown(boolean shown) {
        // Redraws only when the flag actually changes.
        if (hasFooter != shown) {
            setHasFooter(shown);
            notifyDataSetChanged();
        }
    }

    public void setNoMoreVisible(boolean visible) {
        // Same as setFooterShown.
        setFooterShown(visible);
    }

    /** The row type at position, as getItemViewType. */
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Redraws every row, so the empty-state row reads the login state again. */
    public void reload() {
        notifyDataSetChanged();
    }

    public int getAppointmentCount() {
        // Counted by getItemCount and subtracted in getItem and addData.
        return appointmentEntrance ? 1 : 0;
    }

    /**
     * Shows a fixed layout and binds nothing; its height and bottom margin are set in
     * createHolder.
     */
    public static class AppointmentViewHolder extends BaseViewHolder<TopicEntity> {

        public AppointmentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(TopicEntity data) {

        }
    }


    /**
     * Called when the error row is tapped.
     */
    public interface RefreshClickListener {
        void onRefresh();
    }


    /**
     * Checks adapter positions from firstVisibleItem through visibleItemCount inclusive.
     * findViewHolderForAdapterPosition returns null for positions without a laid-out holder, so
     * those positions are skipped.
     */
    public List<GifItem> collectGifItems(RecyclerView list, int firstVisibleItem, int visibleItemCount) {
        List<GifItem> gifItemList = new ArrayList<>();
        for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
            RecyclerView.ViewHolder vH = list.findViewHolderForAdapterPosition(i);
            // Only work cells are collected, each with its view and adapter position.
            if (vH != null && vH instanceof OpusViewHolder) {
                // opusItemView is set only when adapterType is not 1.
                MineOpusItemView opusView = ((OpusViewHolder) vH).opusItemView;
                GifItem gifItem = new GifItem();
                gifItem.setView(opusView);
                gifItem.setPosition(i);
                gifItemList.add(gifItem);
            }
        }
        return gifItemList;
    }
}

/*
 * Drives a category-page RecyclerView whose rows come from a CategoryDataManager built in the
 * constructor. The manager supplies the item count, the view type for each position and the parent
 * entity that holds each section's list, and the public set* methods forward new data to it.
 * createViewHolder builds one holder kind per view type and sizes it from the manager's
 * dimensions, and dispatchBind then fills it from the parent entity. The daily-picks and hot-music
 * rows host nested horizontal RecyclerViews, and the topic row hands its container and banner list
 * to a CategoryBannerHelper. Exposure and swipe statistics share one StringBuffer of
 * already-reported keys, so each event is sent at most once per adapter instance.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.category.CategoryBannerHelper;
import com.zaltatro.fanxing.category.entity.CategoryEntity;
import com.zaltatro.fanxing.category.entity.CategoryItemEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.category.view.SVSubCategoryChildItemView;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ListGifItem;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页列表：子分类、每日精选、热门音乐、话题专区、推荐视频标题和推荐视频
 */
public class CategoryParentAdapter extends HolderAdapter {

    private final String tag = "CategoryParentRecycler";

    /**
     * Used only as a null check in reportExposure: with no fragment, no exposure event is sent.
     */
    private Fragment fragment;
    /**
     * Created in the constructor with this adapter passed in, and the sole source of counts, view
     * types, row entities and the parent entity read by every bind method.
     */
    private CategoryDataManager dataProvider;
    /**
     * Outer and inner margins for recommended video cells in pixels, converted from 2.5dp and 5dp
     * on the first short-video bind; zero means not yet computed.
     */
    private int halfGap;
    private int gap;

    /**
     * The type argument is the view type of the clicked row; section title clicks always pass 4
     * with position 0, whatever row they sit in.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AreaInfo areaInfo, int position, int type);
    }

    /**
     * Attached to the topic row's container when that holder is created, then fed the banner list
     * once by bindTopicPager.
     */
    private CategoryBannerHelper bannerHelper;
    /**
     * Cleared on the first topic bind that finds banner data, so later rebinds of that row do not
     * reset or reload the banner.
     */
    private boolean bannerLoadPending = true;

    /**
     * Stores the banner helper, not a click listener; it must be set before the topic holder is
     * created, because only createViewHolder attaches it to the container.
     */
    public void setOnItemClickListener(CategoryBannerHelper bannerHelper) {
        this.bannerHelper = bannerHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dispatchBind((BaseViewHolder) holder, position);
    }

    public CategoryParentAdapter(Fragment fragment) {
        this.fragment = fragment;
        // The manager gets a reference back to this adapter; every getter and setter below goes
        // through it.
        dataProvider = new CategoryDataManager(this);
        // Must exist before any day-mv or music-mv holder is created, because createViewHolder
        // hands the same buffer to those holders for their swipe events.
        reportedKeys = new StringBuffer("");
    }

    /**
     * Read at click time by most rows, but the day-mv and music-mv holders receive it in
     * setupAdapter at creation, so later changes do not reach their nested adapters.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are only adjusted when the RecyclerView already has a GridLayoutManager at
        // attach time; other layout managers are left untouched.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Example with a span count of 3: a type-5 video takes one span, so three videos share
            // a row, while a title or banner row takes all 3 spans.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 推荐视频占一格，其余占满整行
                    return getItemViewType(position) == 5 ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    public BaseRecyclerAdapter.BaseViewHolder<AreaInfo> createViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        BaseViewHolder viewHolder;
        // View types: 0 sub-category row, 1 daily picks, 2 hot music, 4 section title, 6 topic
        // banner, and 5 or any other value a short-video cell.
        switch (viewType) {
            case 1:
                DayMvViewHolder oneKeyMvViewHolder = new DayMvViewHolder(inflater.inflate(R.layout.fx_sv_category_day_mv_item, parent, false), reportedKeys);
                // Row sizes are fixed here at creation from the data manager, so a recycled holder
                // keeps the size it was built with.
                oneKeyMvViewHolder.setupAdapter(dataProvider.getCityCardSize(), itemClickListener);
                viewHolder = oneKeyMvViewHolder;
                break;
            case 2:
                MusicMvViewHolder musicMVItemViewHolder = new MusicMvViewHolder(inflater.inflate(R.layout.fx_sv_category_music_mv_item, parent, false), reportedKeys);
                musicMVItemViewHolder.setupAdapter(dataProvider.getSquareSize(), itemClickListener);
                viewHolder = musicMVItemViewHolder;
                break;
            case 0:
                SubCategoryViewHolder subCategoryViewHolder = new SubCategoryViewHolder(inflater.inflate(R.layout.fx_sv_category_sub_item, parent, false));
                subCategoryViewHolder.setItemSize(dataProvider.getQuarterSize());
                viewHolder = subCategoryViewHolder;
                break;
            case 4:
                viewHolder = new TitleViewHolder(inflater.inflate(R.layout.fx_sv_category_title_item, parent, false));
                break;
            case 6:
                TopicViewHolder topicPagerViewHolder = new TopicViewHolder(inflater.inflate(R.layout.fx_sv_category_topic_pager_item, parent, false));
                topicPagerViewHolder.setContainerHeight(dataProvider.getBannerHeight());
                // Without a helper at this point the topic container stays empty, even if one is
                // set later.
                if (bannerHelper != null) {
                    bannerHelper.attachTo(topicPagerViewHolder.container);
                }
                viewHolder = topicPagerViewHolder;
                break;
            // Any type not listed above, not only 5, gets a short-video holder, but dispatchBind
            // binds nothing for types other than 0, 1, 2, 4, 5 and 6.
            case 5://默认
            default:
                ShortVideoViewHolder shortVideoViewHolder = new ShortVideoViewHolder(inflater.inflate(R.layout.fx_short_video_list_item, parent, false));
                shortVideoViewHolder.setCoverSize(dataProvider.getWideSize());
                viewHolder = shortVideoViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void dispatchBind(BaseViewHolder holder, int position) {
        // The type is read again from the data manager instead of the holder, so each cast below
        // assumes createViewHolder built the matching holder for that same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindDayMv((DayMvViewHolder) holder, position, viewType);
                break;
            case 2:
                bindMusicMv((MusicMvViewHolder) holder, position, viewType);
                break;
            case 0:
                bindSubCategory((SubCategoryViewHolder) holder, position, viewType);
                break;
            case 4:
                bindTitle((TitleViewHolder) holder, position, viewType);
                break;
            case 5:
                bindShortVideo((ShortVideoViewHolder) holder, position, viewType);
                break;
            case 6:
                bindTopicPager((TopicViewHolder) holder, position, viewType);
                break;
        }
    }

    /**
     * Returns without touching the row when the parent entity or its banner list is missing, so a
     * recycled topic row keeps whatever it showed before.
     */
    private void bindTopicPager(final TopicViewHolder holder, int position, final int viewType) {
        final SVCategoryParentEntity parent = dataProvider.getCategoryParent();
        if (parent == null || parent.bannerEntities == null) {
            return;
        }
        // The title entity is rebuilt on every bind, and its TitleType tells the click listener
        // which section's "more" was tapped.
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("话题专区", SVCategoryTitleEntity.TitleType.Topic);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        // The banner is loaded only once per adapter; the null check on the helper still clears
        // the flag, so a helper set afterwards never receives this data.
        if (bannerLoadPending) {
            bannerLoadPending = false;
            List<TopicBannerEntity> bannerEntities = parent.bannerEntities;
            if (bannerHelper != null && bannerEntities != null) {
                bannerHelper.setBannerData(bannerEntities);
                bannerHelper.refresh();
            }
        }

    }

    /**
     * Binds one recommended video cell; the row entity's index points into recommendOpusList, not
     * into the adapter's positions.
     */
    private void bindShortVideo(ShortVideoViewHolder holder, int position, int viewType) {
        CategoryItemEntity categoryItem = (CategoryItemEntity) dataProvider.getItemAt(position);
        SVCategoryParentEntity parent = dataProvider.getCategoryParent();
        if (parent == null || parent.recommendOpusList == null) {
            return;
        }
        // Pixel margins need a Context, so they are computed lazily from the first bound cell
        // rather than in the constructor.
        if (halfGap == 0 || gap == 0) {
            halfGap = ScreenUtils.dip2px(holder.videoItem.getContext(), 2.5f);
            gap = ScreenUtils.dip2px(holder.videoItem.getContext(), 5f);
        }
        // The layout assumes rows of three cells: index 0, 3, 6 are left, 1, 4, 7 middle, and 2,
        // 5, 8 right.
        int index = categoryItem.index;
        // 每行三列：左列、中列、右列的外边距不同
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.videoItem.getLayoutParams();
        // Example with gap 10px and halfGap 5px: the left cell gets 10 left and 5 right, the
        // middle 5 and 5, the right 5 and 10, so each gap between cells (5+5) matches the screen
        // edges (10).
        switch (index % 3) {
            case 0:
                layoutParams.setMargins(gap, 0, halfGap, 0);
                break;
            case 1:
                layoutParams.setMargins(halfGap, 0, halfGap, 0);
                break;
            case 2:
            default:
                layoutParams.setMargins(halfGap, 0, gap, 0);
                break;
        }
        List<OpusInfo> opusInfoList = parent.recommendOpusList;
        OpusInfo opusInfo = null;
        int size = opusInfoList.size();

        // An index outside the list leaves opusInfo null, so bindOpusItem only removes the click
        // listener.
        if (index >= 0 && index < size) {
            opusInfo = opusInfoList.get(index);
        }
        bindOpusItem(holder.videoItem, index, opusInfo, viewType);
    }

    private void bindOpusItem(ShortVideoItemView videoItemView, final int index, final OpusInfo opusInfo, final int viewType) {
        // With no opus, only the click listener is cleared; the texts, images and visibility are
        // left as they were.
        if (opusInfo == null) {
            videoItemView.setOnClickListener(null);
        } else {
            // 不显示距离
            videoItemView.getDistanceTv().setVisibility(View.GONE);
            videoItemView.getLikeNumsTv().setText(StringUtils.formatCount(opusInfo.likes));
            videoItemView.getPlayNumsTv().setText(StringUtils.formatCount(opusInfo.views));
            videoItemView.getAuthorNameTv().setText(opusInfo.nick_name);
            videoItemView.getTitleTv().setText(opusInfo.title);
            String avatarPath = ImageUrlResolver.resolveImageUrl(videoItemView.getAuthorAvatarIv().getContext(), opusInfo.img);
            // The avatar URL is resolved first and then requested at 85x85; it is loaded with a
            // circular crop and a placeholder colour.
            avatarPath = ImageUrlUtils.getSizedUrl(avatarPath, "85x85");
            DraweeHelper.forView(videoItemView.getAuthorAvatarIv()).load(avatarPath).roundingParams(RoundingParams.asCircle()).placeholder(R.color.fx_sv_img_emtry).show();
            // A GIF cover wins and is used as given; otherwise the static list cover is resized to
            // getListCoverSize(); if both are empty, an empty path goes to loadCover.
            String coverPath = "";
            if (!TextUtils.isEmpty(opusInfo.getGif_cover())) {
                coverPath = opusInfo.getGif_cover();
            } else if (!TextUtils.isEmpty(opusInfo.getListShowCover())) {
                coverPath = opusInfo.getListShowCover();
                coverPath = ImageUrlUtils.getSizedUrl(coverPath, getListCoverSize());
            }
            videoItemView.loadCover(coverPath, videoItemView.getCoverPhotoIv());
            videoItemView.setVisibility(View.VISIBLE);
            videoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, opusInfo, index, viewType);
                    }
                }
            });
        }
    }

    /**
     * As with the other section rows, a missing parent or list returns early and leaves the old
     * title and data in place.
     */
    private void bindMusicMv(MusicMvViewHolder holder, final int position, final int viewType) {
        CategoryItemEntity categoryItem = (CategoryItemEntity) dataProvider.getItemAt(position);
        SVCategoryParentEntity parent = dataProvider.getCategoryParent();
        if (parent == null || parent.musicMvEntityList == null) {
            return;
        }
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("热门音乐", SVCategoryTitleEntity.TitleType.MusicMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        List<SVMusicMVInfoEntity> musicMVInfoEntityList = parent.musicMvEntityList;
        // Resets the nested list to its first item before swapping data, so a recycled row does
        // not open at the previous row's scroll offset.
        holder.recyclerView.scrollToPosition(0);
        holder.updateData(musicMVInfoEntityList, viewType);
    }

    /**
     * Same flow as bindMusicMv but with the daily-picks list of OpusInfo; the row's own position
     * in the adapter is not used.
     */
    private void bindDayMv(DayMvViewHolder holder, int position, final int viewType) {
        CategoryItemEntity categoryItem = (CategoryItemEntity) dataProvider.getItemAt(position);
        SVCategoryParentEntity parent = dataProvider.getCategoryParent();
        if (parent == null || parent.dayMvList == null) {
            return;
        }
        final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("每日精选", SVCategoryTitleEntity.TitleType.DayMv);
        holder.titleView.getTitleView().setText(titleEntity.title);
        holder.titleView.getMoreView().setText("更多");
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, titleEntity, 0, 4);
                }
            }
        });
        List<OpusInfo> dayMVInfoEntityList = parent.dayMvList;
        holder.recyclerView.scrollToPosition(0);
        holder.updateData(dayMVInfoEntityList, viewType);

    }

    /**
     * One adapter row shows up to four sub-categories; categoryItem.index is the row number and
     * columnCount is how many slots that row fills.
     */
    private void bindSubCategory(SubCategoryViewHolder holder, int position, final int viewType) {
        CategoryItemEntity categoryItem = (CategoryItemEntity) dataProvider.getItemAt(position);
        SVCategoryParentEntity parent = dataProvider.getCategoryParent();
        if (parent == null || parent.subEntityList == null) {
            return;
        }
        List<SVCategorySubEntity> categorySubEntityList = parent.subEntityList;
        int size = categorySubEntityList.size();
        // Always 4, the fixed slot count of SubCategoryViewHolder; a columnCount above 4 is cut to
        // the first four slots.
        int displayCount = holder.childItems.length;
        int columnCount = categoryItem.columnCount;

        for (int i = 0; i < displayCount; i++) {
            SVCategorySubEntity subEntity = null;
            // Example: row 2 with columnCount 4 and 10 entries gives indices 8, 9, 10, 11; 8 and 9
            // are shown, 10 and 11 are past the end.
            int index = categoryItem.index * columnCount + i;
            if (i < columnCount && index < size) {
                subEntity = categorySubEntityList.get(index);
            }
            SVSubCategoryChildItemView childItemView = holder.childItems[i];
            // Slots beyond columnCount are removed (GONE), while slots within columnCount but past
            // the list end only become INVISIBLE, so they keep their space and the row stays
            // aligned.
            boolean isGone = subEntity == null && i >= columnCount;
            bindSubCategoryItem(childItemView, index, subEntity, viewType, isGone);
        }
    }

    /**
     * isGone is checked before the entity, so a gone slot is hidden even if an entity were passed.
     */
    private void bindSubCategoryItem(SVSubCategoryChildItemView childItemView,
                                     final int index, final SVCategorySubEntity svCategorySubEntity,
                                     final int viewType, boolean isGone) {
        if (isGone) {
            childItemView.setVisibility(View.GONE);
            childItemView.setOnClickListener(null);
        } else if (svCategorySubEntity == null) {
            childItemView.setVisibility(View.INVISIBLE);
            childItemView.setOnClickListener(null);
        } else {
            String ico = svCategorySubEntity.ico;
            DraweeHelper.forView(childItemView.getLogoIv()).load(ico).placeholder(R.color.fx_sv_img_emtry).show();
            childItemView.getTitleTv().setText(svCategorySubEntity.name);
            childItemView.setVisibility(View.VISIBLE);
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, svCategorySubEntity, index, viewType);
                    }
                }
            });
        }
    }

    /**
     * The recommended-videos title is fixed text with an empty "more" label and no click listener,
     * unlike the section titles bound elsewhere.
     */
    private void bindTitle(TitleViewHolder holder, int position, int viewType) {
        CategoryItemEntity categoryItem = (CategoryItemEntity) dataProvider.getItemAt(position);
        holder.titleItem.getTitleView().setText("推荐视频");
        holder.titleItem.getMoreView().setText("");
    }

    @Override
    public int getItemCount() {
        return dataProvider == null ? 0 : dataProvider.getItemCount();
    }

    /**
     * Falls back to the superclass's type only without a data manager; otherwise positions map to
     * types 0–6 as listed in createViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return dataProvider != null ? dataProvider.getItemType(position) : super.getItemViewType(position);
    }


    /**
     * Returns the manager's row list directly, or null when there is no manager.
     */
    public List<CategoryEntity> getCategoryList() {
        return dataProvider == null ? null : dataProvider.getItems();
    }

    public SVCategoryParentEntity getParentEntity() {
        return dataProvider != null ? dataProvider.getCategoryParent() : null;
    }

    /**
     * The set* methods below only forward to the data manager; any change in row count or
     * notification is left to the manager.
     */
    public void setSubEntities(List<SVCategorySubEntity> subEntityList) {
        if (dataProvider != null) {
            dataProvider.updateSubEntities(subEntityList);
        }
    }

    public void setDayMvData(List<OpusInfo> dayMvList) {
        if (dataProvider != null) {
            dataProvider.updateDayMvData(dayMvList);
        }
    }

    /**
     * Forwards the list together with the location flag to updateCityData.
     */
    public void setCityData(List<OpusInfo> dayMvList, boolean isLocationAvailable) {
        if (dataProvider != null) {
            dataProvider.updateCityData(dayMvList, isLocationAvailable);
        }
    }

    public void setMusicMvData(List<SVMusicMVInfoEntity> musicMvList) {
        if (dataProvider != null) {
            dataProvider.updateMusicMvData(musicMvList);
        }
    }

    public void setRecommendOpusList(List<OpusInfo> opusList) {
        if (dataProvider != null) {
            dataProvider.updateRecommendData(opusList);
        }
    }

    /**
     * Forwards to appendRecommendData, whereas setRecommendOpusList goes to updateRecommendData.
     */
    public void setTopicOpusList(List<OpusInfo> opusList) {
        if (dataProvider != null) {
            dataProvider.appendRecommendData(opusList);
        }
    }

    /**
     * Only asks the data manager to add placeholder rows; no binding happens here.
     */
    public void refresh() {
        if (dataProvider != null) {
            dataProvider.addPlaceholders();
        }
    }

    /**
     * Walks the inclusive range of adapter positions, e.g. first 3 and last 6 checks 3, 4, 5 and
     * 6; positions without an attached holder are skipped.
     */
    public List<ListGifItem> getVisibleGifItems(RecyclerView recyclerView, int firstVisibleItem, int lastVisibleItem) {
        List<ListGifItem> gifItemList = new ArrayList<>();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
            if (vh != null) {
                int type = vh.getItemViewType();
                // Exposure is reported for every visible holder of any type, not only video cells;
                // reportExposure ignores types other than 1, 2 and 5.
                reportExposure(type);
                // Only video cells become GIF items, each keeping its adapter position so playback
                // can be tied back to the list.
                if (vh instanceof ShortVideoViewHolder) {
                    ShortVideoViewHolder viewHolder = (ShortVideoViewHolder) vh;
                    ListGifItem item = new ListGifItem();
                    item.setView(viewHolder.videoItem);
                    item.setPosition(i);
                    gifItemList.add(item);
                }
            }
        }
        return gifItemList;
    }

    // 专栏上报Tag
    private StringBuffer reportedKeys;

    /**
     * Maps type 1 to the daily-picks key, 2 to the hot-music key and 5 to the recommend key, each
     * only when that section's list is non-empty; other types give an empty key.
     */
    private void reportExposure(int type) {
        if (dataProvider != null && dataProvider.getCategoryParent() != null) {
            String key = "";
            if (type == 1) {
                if (dataProvider.getCategoryParent().dayMvList != null && dataProvider.getCategoryParent().dayMvList.size() > 0) {
                    key = "dk_class_dailyEssence_display";
                } else {
                    key = "";
                }
            } else if (type == 2) {
                if (dataProvider.getCategoryParent().musicMvEntityList != null && dataProvider.getCategoryParent().musicMvEntityList.size() > 0) {
                    key = "dk_class_musicHot_display";
                } else {
                    key = "";
                }
            } else if (type == 5) {
                if (dataProvider.getCategoryParent().recommendOpusList != null && dataProvider.getCategoryParent().recommendOpusList.size() > 0) {
                    key = "dk_class_recommend_display";
                } else {
                    key = "";
                }
            }
            // reportedKeys works as a set of comma-joined keys checked with contains, so each key
            // is sent once per adapter; a key seen while its list is empty can still be sent later
            // once data arrives.
            if (!TextUtils.isEmpty(key) && fragment != null && !reportedKeys.toString().contains(key)) {
                reportedKeys.append(key);
                reportedKeys.append(",");//使用","作为分隔符
                StatisticsReporter.onEvent(key);
            }
        }
    }

    /**
     * Holds one recommended video cell; bind and bindItem do nothing, since all filling happens in
     * bindShortVideo.
     */
    public static class ShortVideoViewHolder extends BaseViewHolder {

        private ShortVideoItemView videoItem;

        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            videoItem = (ShortVideoItemView) itemView.findViewById(R.id.fx_short_video_list_root);
        }

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public void bindItem(AreaInfo data) {

        }

        /**
         * 动态修改封面大小
         */
        public void setCoverSize(int[] wh) {
            // wh[0] is the cover width and wh[1] its height in pixels; a missing item view or
            // cover view leaves the size unchanged.
            if (videoItem != null) {
                View image = videoItem.getCoverPhotoIv();
                if (image != null) {
                    ViewGroup.LayoutParams image_lp = image.getLayoutParams();
                    image_lp.width = wh[0];
                    image_lp.height = wh[1];
                    image.setLayoutParams(image_lp);
                }
            }
        }
    }

    /**
     * Daily-picks row: a title bar over a nested horizontal list whose adapter is created once in
     * setupAdapter.
     */
    public static class DayMvViewHolder extends BaseViewHolder {

        SVCategoryTitleItemView titleView;
        RecyclerView recyclerView;
        private DayMvAdapter adapter;

        /**
         * keys is the adapter's shared reportedKeys buffer, so the swipe event below is sent once
         * per adapter, not once per holder.
         */
        public DayMvViewHolder(View itemView, final StringBuffer keys) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_day_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_day_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            // A change duration of zero makes item changes in the nested list update at once
            // without the change animation.
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new HorizontalLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!keys.toString().contains("dk_class_dailyEssence_leftSwipe") &&
                            recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int rightVisibleIndex = manager.findLastVisibleItemPosition();
                        // Fires once the last visible card has index 4 or more, i.e. the fifth
                        // card is on screen; e.g. after scrolling so cards 2–5 show, the last
                        // index is 5 and the event is sent.
                        boolean isBeyond = rightVisibleIndex >= 4;
                        if (isBeyond) {
                            StatisticsReporter.onEvent("dk_class_dailyEssence_leftSwipe");
                            keys.append("dk_class_dailyEssence_leftSwipe");
                            keys.append(",");
                        }

                    }

                }
            });
        }

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public void bindItem(AreaInfo data) {

        }

        /**
         * wh is the card size from the data manager; the nested list is made 50dp taller than a
         * card and the adapter gets a 5dp value along with the listener.
         */
        public void setupAdapter(int[] wh, CategoryParentAdapter.OnItemClickListener itemClickListener) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = wh[1] + ScreenUtils.dip2px(itemView.getContext(), 50);
            recyclerView.setLayoutParams(layoutParams);
            adapter = new DayMvAdapter(itemClickListener, wh, ScreenUtils.dip2px(itemView.getContext(), 5));
            recyclerView.setAdapter(adapter);
        }

        /**
         * Does nothing until setupAdapter has run; createViewHolder always calls it right after
         * construction.
         */
        public void updateData(List<OpusInfo> infoList, int itemType) {
            if (adapter != null) {
                adapter.setData(infoList, itemType);
            }
        }
    }

    /**
     * Hot-music row built like DayMvViewHolder, with its own swipe key and a music-video adapter.
     */
    public static class MusicMvViewHolder extends BaseViewHolder {
        private SVCategoryTitleItemView titleView;
        private RecyclerView recyclerView;

        private MusicMvAdapter adapter;

        public MusicMvViewHolder(View itemView, final StringBuffer keys) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_music_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_music_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new HorizontalLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!keys.toString().contains("dk_class_musicHot_leftSwipe") &&
                            recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int rightVisibleIndex = manager.findLastVisibleItemPosition();
                        // Same threshold as the daily row: the event fires once the card at index
                        // 4 becomes visible.
                        boolean isBeyond = rightVisibleIndex >= 4;
                        if (isBeyond) {
                            StatisticsReporter.onEvent("dk_class_musicHot_leftSwipe");
                            keys.append("dk_class_musicHot_leftSwipe");
                            keys.append(",");
                        }

                    }
                }
            });
        }

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public void setupAdapter(int[] wh, CategoryParentAdapter.OnItemClickListener itemClickListener) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The music list is 34dp taller than a card, against 50dp for the daily row.
            layoutParams.height = wh[1] + ScreenUtils.dip2px(itemView.getContext(), 34);
            recyclerView.setLayoutParams(layoutParams);
            adapter = new MusicMvAdapter(itemClickListener, wh, ScreenUtils.dip2px(itemView.getContext(), 5));
            recyclerView.setAdapter(adapter);
        }

        public void updateData(List<SVMusicMVInfoEntity> infoList, int itemType) {
            if (adapter != null) {
                adapter.setData(infoList, itemType);
            }
        }


        public void bindItem(AreaInfo data) {

        }
    }

    /**
     * A row of exactly four sub-category slots looked up by id; bindSubCategory fills, hides or
     * blanks each one.
     */
    public static class SubCategoryViewHolder extends BaseViewHolder {

        // 外部就4个
        private SVSubCategoryChildItemView[] childItems;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            childItems = new SVSubCategoryChildItemView[4];
            childItems[0] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_1);
            childItems[1] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_2);
            childItems[2] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_3);
            childItems[3] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_4);
        }

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public void bindItem(AreaInfo data) {

        }

        /**
         * Changes each slot's existing layout params in place without calling setLayoutParams; it
         * runs at creation, before the row is first laid out.
         */
        public void setItemSize(int[] wh) {
            for (SVSubCategoryChildItemView view : childItems) {
                if (view != null) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = wh[0];
                    lp.height = wh[1];
                }
            }
        }
    }

    /**
     * The inflated root view is itself the title view, so the layout's root must be an
     * SVCategoryTitleItemView or the cast fails.
     */
    public static class TitleViewHolder extends BaseViewHolder {

        private SVCategoryTitleItemView titleItem;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleItem = (SVCategoryTitleItemView) itemView;
        }

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public void bindItem(AreaInfo data) {

        }
    }

    /**
     * container is public so createViewHolder can hand it to the banner helper; titleView is
     * filled by bindTopicPager.
     */
    public static class TopicViewHolder extends BaseViewHolder {

        public FrameLayout container;
        private SVCategoryTitleItemView titleView;

        @Override
        public void bind(Object data) {
            bindItem((AreaInfo) data);
        }

        public TopicViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.layout_pager_container);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_topic_title_layout);
        }

        public void bindItem(AreaInfo data) {

        }

        /**
         * Sets the height on the container's current layout params, which createViewHolder calls
         * before the helper is attached.
         */
        public void setContainerHeight(int h) {
            container.getLayoutParams().height = h;
        }
    }


    /**
     * Size string appended to static list cover URLs in bindOpusItem; GIF covers are not resized.
     */
    private String getListCoverSize() {
        return "373x497";
    }
}

/*
 * Drives the category page's RecyclerView by turning each adapter position into one of seven
 * section types and filling it from the single parent entity held by the data manager.
 * onCreateViewHolder builds a holder per type and sizes it from the manager's dimensions;
 * onBindViewHolder recomputes the type and sends the holder to a per-type bind method. The day,
 * music and city sections each own a nested horizontal RecyclerView, the recommended videos form a
 * grid, and the topic section's container is handed to the banner helper. Exposure and swipe
 * statistics are reported at most once per key by recording sent keys in one StringBuffer shared
 * with the section holders. The banner helper and click listener are read when holders are
 * created, so they should be set before the list first lays out.
 */
package com.zaltatro.fanxing.category;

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
import com.zaltatro.fanxing.category.entity.CategoryItem;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryTitleEntity;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.category.view.SVSubCategoryChildItemView;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayItem;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.CityFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类父列表的适配器
 */
public class CategoryParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by the data manager's getItemType and compared in
     * onCreateViewHolder, onBindViewHolder, the grid span lookup and reportExposure. The short
     * video type is the only one given a single grid span; all others fill a full row.
     */
    private static final int ITEM_SUB_CATEGORY_CONTAINER = 0;
    private static final int ITEM_DAY_MV_CONTAINER = 1;
    private static final int ITEM_MUSIC_MV_CONTAINER = 2;
    private static final int ITEM_CITY_CONTAINER = 3;
    private static final int ITEM_TITLE_CONTAINER = 4;
    private static final int ITEM_SHORT_VIDEO_CONTAINER = 5;
    private static final int ITEM_TOPIC_PAGER_CONTAINER = 6;

    private final String TAG = "CategoryParentRecycler";

    /**
     * Pixel margins for the short video grid, computed lazily on the first short video bind; a
     * value of 0 means they have not been computed yet.
     */
    private int gapMargin;
    private int edgeMargin;
    /**
     * Created from the first parent's context in onCreateViewHolder and reused for every later
     * inflation.
     */
    private LayoutInflater inflater;
    /**
     * Called by every click handler in this adapter after a null check. The nested day, music and
     * city adapters receive this value once, when their holder is created, so a later change does
     * not reach holders that already exist.
     */
    private CategoryItemClickListener itemClickListener;

    /**
     * Used by CityViewHolder to open the city page from its activity, and checked in
     * reportExposure, which neither reports nor records a key while it is null.
     */
    private Fragment fragment;

    /**
     * Built in the constructor with a reference to this adapter; it supplies the item count, item
     * types, per-position items, the shared parent entity and all view sizes. The public methods
     * below fall back to empty results when it is null.
     */
    private CategoryDataManager dataProvider;
    /**
     * Optional; it receives the pager container when a topic holder is created and the banner list
     * on the first topic bind after construction or reset.
     */
    private CategoryBannerHelper bannerHelper;

    // 已上报的统计 key，以逗号分隔
    private StringBuffer reportedKeys;

    /**
     * Starts with an empty key buffer, so every exposure and swipe key can be reported once for
     * this adapter's lifetime.
     */
    public CategoryParentAdapter(Fragment fragment) {
        this.fragment = fragment;
        dataProvider = new CategoryDataManager(this);
        reportedKeys = new StringBuffer("");
    }

    /**
     * Must be set before the topic pager holder is created, because the container is attached only
     * in onCreateViewHolder.
     */
    public void setBannerHelper(CategoryBannerHelper bannerHelper) {
        this.bannerHelper = bannerHelper;
    }

    public void setItemClickListener(CategoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The span lookup is installed only when the RecyclerView already has a GridLayoutManager at
     * attach time; any other manager gets no per-type spans. With a span count of 3, each short
     * video takes one span so three sit per row, which matches the three-column margin logic in
     * bindShortVideoViewHolder, while section containers take all three spans.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == ITEM_SHORT_VIDEO_CONTAINER ? 1 : gridManager.getSpanCount();
                }
            });
        }

    }

    /**
     * Each section holder is sized from the data manager as it is created, so every instance of a
     * type shares one size for the adapter's lifetime.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_SUB_CATEGORY_CONTAINER:
                SubCategoryViewHolder subHolder = new SubCategoryViewHolder(inflater.inflate(R.layout.fx_sv_category_sub_item, parent, false));
                viewHolder = subHolder;
                subHolder.setItemSize(dataProvider.getQuarterSize());
                break;
            case ITEM_DAY_MV_CONTAINER:
                DayMvViewHolder dayMvViewHolder = new DayMvViewHolder(inflater.inflate(R.layout.fx_sv_category_day_mv_item, parent, false), reportedKeys);
                // The day and city sections both use the city card size, so their nested cards
                // match in size.
                dayMvViewHolder.setupAdapter(dataProvider.getCityCardSize(), itemClickListener);
                viewHolder = dayMvViewHolder;
                break;
            case ITEM_MUSIC_MV_CONTAINER:
                MusicMvViewHolder musicMvViewHolder = new MusicMvViewHolder(inflater.inflate(R.layout.fx_sv_category_music_mv_item, parent, false), reportedKeys);
                musicMvViewHolder.setupAdapter(dataProvider.getSquareSize(), itemClickListener);
                viewHolder = musicMvViewHolder;
                break;
            case ITEM_CITY_CONTAINER:
                CityViewHolder cityViewHolder = new CityViewHolder(inflater.inflate(R.layout.fx_sv_category_city_item, parent, false), reportedKeys);
                cityViewHolder.setupAdapter(dataProvider.getCityCardSize(), itemClickListener);
                viewHolder = cityViewHolder;
                break;
            case ITEM_TITLE_CONTAINER:
                viewHolder = new TitleViewHolder(inflater.inflate(R.layout.fx_sv_category_title_item, parent, false));
                break;
            case ITEM_SHORT_VIDEO_CONTAINER:
                ShortVideoViewHolder shortVideoViewHolder = new ShortVideoViewHolder(inflater.inflate(R.layout.fx_short_video_list_item, parent, false));
                shortVideoViewHolder.setCoverSize(dataProvider.getWideSize());
                viewHolder = shortVideoViewHolder;
                break;
            case ITEM_TOPIC_PAGER_CONTAINER:
                TopicPagerViewHolder topicPagerViewHolder = new TopicPagerViewHolder(inflater.inflate(R.layout.fx_sv_category_topic_pager_item, parent, false));
                // The pager height is fixed here and the container is attached to the banner
                // helper only at creation; binding a recycled topic holder never re-attaches it.
                topicPagerViewHolder.setPagerHeight(dataProvider.getBannerHeight());
                if (bannerHelper != null) {
                    bannerHelper.attachContainer(topicPagerViewHolder.pagerContainer);
                }
                viewHolder = topicPagerViewHolder;
                break;
            // Unknown types get a short video holder, but onBindViewHolder's default branch leaves
            // such a holder unbound.
            default:
                ShortVideoViewHolder defaultViewHolder = new ShortVideoViewHolder(inflater.inflate(R.layout.fx_short_video_list_item, parent, false));
                defaultViewHolder.setCoverSize(dataProvider.getWideSize());
                viewHolder = defaultViewHolder;
                break;
        }
        return viewHolder;
    }

    /**
     * True until the first topic bind pushes banners to the helper, so later rebinds of the same
     * section don't reload it; reset sets it true again so the next bind pushes fresh data once.
     */
    private boolean needsBannerRefresh = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position instead of read from the holder; the casts
        // below rely on both agreeing, which holds as long as the data manager's types don't
        // change between creation and binding without a notify.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_SUB_CATEGORY_CONTAINER:
                bindSubCategoryViewHolder((SubCategoryViewHolder) holder, position, viewType);
                break;
            case ITEM_DAY_MV_CONTAINER:
                bindDayMvViewHolder((DayMvViewHolder) holder, position, viewType);
                break;
            case ITEM_MUSIC_MV_CONTAINER:
                bindMusicMvViewHolder((MusicMvViewHolder) holder, position, viewType);
                break;
            case ITEM_CITY_CONTAINER:
                bindCityViewHolder((CityViewHolder) holder, position, viewType);
                break;
            case ITEM_TITLE_CONTAINER:
                bindTitleViewHolder((TitleViewHolder) holder, position, viewType);
                break;
            case ITEM_SHORT_VIDEO_CONTAINER:
                bindShortVideoViewHolder((ShortVideoViewHolder) holder, position, viewType);
                break;
            case ITEM_TOPIC_PAGER_CONTAINER:
                bindTopicPagerViewHolder((TopicPagerViewHolder) holder, position, viewType);
                break;
            default:
                break;
        }
    }

    /**
     * Has three outcomes. With no parent entity nothing changes. Without location permission the
     * list is hidden and the permission prompt shown. With permission and a city list the list is
     * shown and filled. With permission but a null city list, the visibility from the holder's
     * previous bind is left as it was.
     */
    private void bindCityViewHolder(CityViewHolder holder, int position, final int viewType) {
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null) {
            if (parentEntity.hasLocationPermission) {
                if (parentEntity.cityList != null) {
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    holder.locationPermissionLayout.setVisibility(View.GONE);
                    // Section header clicks go to the listener with position 0 and the title type,
                    // so the listener tells sections apart by the entity's TitleType.
                    final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("同城精彩",
                            SVCategoryTitleEntity.TitleType.city);
                    holder.titleItemView.getTitleView().setText(titleEntity.title);
                    holder.titleItemView.getMoreView().setText("更多");
                    holder.titleItemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, titleEntity, 0, ITEM_TITLE_CONTAINER);
                            }
                        }
                    });

                    List<OpusInfo> opusInfoList = parentEntity.cityList;
                    // A recycled holder may keep its old horizontal scroll offset, so it is reset
                    // to the start before the new data arrives.
                    holder.recyclerView.scrollToPosition(0);
                    // CityViewHolder inherits the day adapter, so city videos are shown with the
                    // same card adapter as the daily section.
                    holder.updateDayMvData(opusInfoList, viewType);
                }
            } else {
                holder.topicLayout.setVisibility(View.GONE);
                holder.locationPermissionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Header text and click handling are rebound on every bind; the banner data is pushed only
     * when the once-only flag allows it.
     */
    private void bindTopicPagerViewHolder(TopicPagerViewHolder holder, int position, int viewType) {
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null && parentEntity.bannerEntities != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("话题专区",
                    SVCategoryTitleEntity.TitleType.Topic);
            holder.topicTitleView.getTitleView().setText(titleEntity.title);
            holder.topicTitleView.getMoreView().setText("更多");
            holder.topicTitleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, ITEM_TITLE_CONTAINER);
                    }
                }
            });

            // The flag is cleared before the helper check, so a missing helper or list on that
            // bind still uses up the one refresh until reset.
            if (needsBannerRefresh) {
                needsBannerRefresh = false;

                List<TopicBannerEntity> bannerEntities = parentEntity.bannerEntities;
                if (bannerHelper != null && bannerEntities != null) {
                    bannerHelper.setBannerList(bannerEntities);
                    bannerHelper.notifyBannerChanged();
                }
            }
        }
    }

    /**
     * The item's index is a position within recommendOpusList, not the adapter position, so
     * headers and sections above the grid don't shift the column math or the lookup.
     */
    private void bindShortVideoViewHolder(ShortVideoViewHolder holder, int position, final int viewType) {
        final CategoryItem itemEntity = dataProvider.getItemAt(position);
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null && parentEntity.recommendOpusList != null) {

            // Converts 2.5dp and 5dp to pixels once, using the first bound item's context.
            if (gapMargin == 0 || edgeMargin == 0) {
                gapMargin = ScreenUtils.dip2px(holder.shortVideoItemView.getContext(), 2.5f);
                edgeMargin = ScreenUtils.dip2px(holder.shortVideoItemView.getContext(), 5f);
            }

            int index = itemEntity.index;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.shortVideoItemView.getLayoutParams();
            // Column comes from the video index mod 3, so outer edges get the 5dp edge margin and
            // neighbours share 2.5dp + 2.5dp. Example: index 3 gives column 0 (edge left, gap
            // right), index 4 gives column 1 (gap both sides), index 5 gives column 2 (gap left,
            // edge right).
            int column = index % 3;
            if (column == 0) {
                lp.setMargins(edgeMargin, 0, gapMargin, 0);
            } else if (column == 1) {
                lp.setMargins(gapMargin, 0, gapMargin, 0);
            } else {
                lp.setMargins(gapMargin, 0, edgeMargin, 0);
            }

            List<OpusInfo> opusInfoList = parentEntity.recommendOpusList;
            int size = opusInfoList.size();
            OpusInfo info = null;
            // An index outside the list leaves info null; bindShortVideoItem then removes only the
            // click listener, and the cell's other views keep whatever they showed before.
            if (index >= 0 && index < size) {
                info = opusInfoList.get(index);
            }

            bindShortVideoItem(holder.shortVideoItemView, index, info, viewType);
        }
    }

    /**
     * Fills one grid cell from an OpusInfo. The click handler passes the index within the
     * recommend list, not the adapter position, together with the view type.
     */
    private void bindShortVideoItem(ShortVideoItemView videoItemView, final int index, final OpusInfo opusInfo, final int viewType) {

        if (opusInfo == null) {
            videoItemView.setOnClickListener(null);
        } else {
            // 隐藏距离
            videoItemView.getDistanceTv().setVisibility(View.GONE);
            videoItemView.getLikeNumsTv().setText(StringUtils.formatCount(opusInfo.likes));
            videoItemView.getPlayNumsTv().setText(StringUtils.formatCount(opusInfo.views));
            videoItemView.getAuthorNameTv().setText(opusInfo.nick_name);
            videoItemView.getTitleTv().setText(opusInfo.title);

            // 设置作者头像
            String avatarPath = ImageUrlUtils.getSizedUrl(ImageUrlResolver.resolveImageUrl(videoItemView.getAuthorAvatarIv().getContext(), opusInfo.img), "85x85");
            DraweeHelper.forView(videoItemView.getAuthorAvatarIv())
                .url(avatarPath)
                .roundingParams(RoundingParams.asCircle())
                .placeholder(R.drawable.fx_sv_img_emtry)
                .show();

            // 设置封面图
            String url = "";
            // Cover order: a non-empty GIF cover is used as given; otherwise the list cover is
            // requested at the size from getCoverSizeParam; if both are empty an empty URL is
            // passed to loadCover.
            if (!TextUtils.isEmpty(opusInfo.getGif_cover())) {
                url = opusInfo.getGif_cover();
            } else if (!TextUtils.isEmpty(opusInfo.getListShowCover())) {
                url = ImageUrlUtils.getSizedUrl(opusInfo.getListShowCover(), getCoverSizeParam());
            }
            videoItemView.loadCover(url, videoItemView.getCoverPhotoIv());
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
     * Fills the music header and nested list; nothing changes if the parent entity or its music
     * list is null, so the holder keeps its previous content.
     */
    private void bindMusicMvViewHolder(MusicMvViewHolder holder, int position, int viewType) {
        final CategoryItem itemEntity = dataProvider.getItemAt(position);
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null && parentEntity.musicMvEntityList != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("热门音乐", SVCategoryTitleEntity.TitleType.MusicMv);
            holder.titleItemView.getTitleView().setText(titleEntity.title);
            holder.titleItemView.getMoreView().setText("更多");
            holder.titleItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, ITEM_TITLE_CONTAINER);
                    }
                }
            });

            List<SVMusicMVInfoEntity> musicMvEntityList = parentEntity.musicMvEntityList;
            holder.recyclerView.scrollToPosition(0);
            holder.updateMusicMvData(musicMvEntityList, viewType);
        }
    }

    /**
     * Same flow as the music section, but the day list feeds the inherited day adapter and the
     * header carries the DayMv title type.
     */
    private void bindDayMvViewHolder(DayMvViewHolder holder, int position, final int viewType) {
        final CategoryItem itemEntity = dataProvider.getItemAt(position);
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null && parentEntity.dayMvList != null) {
            final SVCategoryTitleEntity titleEntity = new SVCategoryTitleEntity("每日精选", SVCategoryTitleEntity.TitleType.DayMv);
            holder.titleItemView.getTitleView().setText(titleEntity.title);
            holder.titleItemView.getMoreView().setText("更多");
            holder.titleItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, titleEntity, 0, ITEM_TITLE_CONTAINER);
                    }
                }
            });

            List<OpusInfo> opusInfoList = parentEntity.dayMvList;
            holder.recyclerView.scrollToPosition(0);
            holder.updateDayMvData(opusInfoList, viewType);
        }
    }

    /**
     * Each sub-category row shows columnCount entries starting at index × columnCount across four
     * fixed slots. Example: columnCount 3, row index 2, list size 7: slot 0 takes entry 6; slots 1
     * and 2 map to 7 and 8, which are past the end, so they become invisible and keep their space;
     * slot 3 is at or past the column count, so it is removed from layout. A columnCount above 4
     * shows only four entries.
     */
    private void bindSubCategoryViewHolder(SubCategoryViewHolder holder, int position, int viewType) {
        final CategoryItem itemEntity = dataProvider.getItemAt(position);
        final SVCategoryParentEntity parentEntity = dataProvider.getCategoryParent();
        if (parentEntity != null && parentEntity.subEntityList != null) {
            List<SVCategorySubEntity> categorySubEntityList = parentEntity.subEntityList;
            int size = categorySubEntityList.size();
            int length = holder.childItems.length;

            int mode = itemEntity.columnCount;
            SVCategorySubEntity entity;
            for (int i = 0; i < length; ++i) {
                entity = null;
                int index = itemEntity.index * mode + i;
                if (i < mode && index < size) {
                    entity = categorySubEntityList.get(index);
                }
                // isGone holds only for slots beyond the row's column count, so missing entries
                // inside the row stay invisible rather than gone, which keeps the row's alignment.
                bindSubCategoryChildItem(holder.childItems[i], index, entity, viewType, (entity == null && i >= mode));
            }
        }
    }

    /**
     * GONE frees the slot's space, INVISIBLE keeps it, and a filled slot is made visible again
     * because a recycled view may have been hidden on an earlier bind. Every path sets or clears
     * the click listener, so a recycled slot never keeps a stale entity.
     */
    private void bindSubCategoryChildItem(SVSubCategoryChildItemView childItemView, final int index, final SVCategorySubEntity svCategorySubEntity, final int viewType, boolean isGone) {

        if (isGone) {
            childItemView.setVisibility(View.GONE);
            childItemView.setOnClickListener(null);
        } else if (svCategorySubEntity == null) {
            childItemView.setVisibility(View.INVISIBLE);
            childItemView.setOnClickListener(null);
        } else {
            // 设置封面
            String coverPath = svCategorySubEntity.ico;
            DraweeHelper.forView(childItemView.getLogoIv())
                .url(coverPath)
                .placeholder(R.drawable.fx_sv_img_emtry)
                .show();
            // The name is set after the icon request starts; the click handler captures the flat
            // index into subEntityList.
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
     * The header text is fixed and the 'more' text is cleared, and no click listener is set, so
     * this header is not clickable.
     */
    private void bindTitleViewHolder(TitleViewHolder holder, int position, int viewType) {
        final CategoryItem itemEntity = dataProvider.getItemAt(position);
        holder.titleItemView.getTitleView().setText("推荐视频");
        holder.titleItemView.getMoreView().setText("");
    }

    /**
     * Item count and types come straight from the data manager; a null manager gives an empty
     * list.
     */
    @Override
    public int getItemCount() {
        return dataProvider == null ? 0 : dataProvider.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataProvider != null ? dataProvider.getItemType(position) : super.getItemViewType(position);
    }

    /**
     * Returns the manager's item list itself, or null without a manager.
     */
    public List<CategoryItem> getCategoryEntityList() {
        return dataProvider == null ? null : dataProvider.getItems();
    }

    public SVCategoryParentEntity getParentEntity() {
        return dataProvider != null ? dataProvider.getCategoryParent() : null;
    }

    /**
     * Each setter below forwards to the data manager and does nothing without one; none of them
     * notifies the adapter here.
     */
    public void setSubEntityList(List<SVCategorySubEntity> subEntityList) {
        if (dataProvider != null) {
            dataProvider.updateSubEntities(subEntityList);
        }
    }

    public void setDayMvList(List<OpusInfo> dayMvData) {
        if (dataProvider != null) {
            dataProvider.updateDayMvData(dayMvData);
        }
    }

    /**
     * The permission flag goes to the manager with the city list and is read back through the
     * parent entity in bindCityViewHolder.
     */
    public void setCityList(List<OpusInfo> cityData, boolean hasLocatePermission) {
        if (dataProvider != null) {
            dataProvider.updateCityData(cityData, hasLocatePermission);
        }
    }

    public void setMusicMvList(List<SVMusicMVInfoEntity> musicMvData) {
        if (dataProvider != null) {
            dataProvider.updateMusicMvData(musicMvData);
        }
    }

    public void setRecommendOpusList(List<OpusInfo> opusInfoList) {
        if (dataProvider != null) {
            dataProvider.updateRecommendData(opusInfoList);
        }
    }

    /**
     * Calls the manager's append method, while setRecommendOpusList calls its update method.
     */
    public void setOpusList(List<OpusInfo> opusInfoList) {
        if (dataProvider != null) {
            dataProvider.appendRecommendData(opusInfoList);
        }
    }

    /**
     * Re-enables the one banner push before the manager's own reset, so the next topic bind loads
     * banners again.
     */
    public void reset() {
        needsBannerRefresh = true;
        if (dataProvider != null) {
            dataProvider.reset();
        }
    }

    /**
     * Size string passed to ImageUrlUtils.getSizedUrl for the list cover when no GIF cover exists.
     */
    private String getCoverSizeParam() {
        return "373x497";
    }

    /**
     * 收集可用的对象
     */
    public List<GifPlayItem> collectGifItems(RecyclerView recyclerView, int firstVisiblePosition,
                                             int lastVisiblePosition) {

        // Scans the visible range inclusively; positions whose holders are not laid out return
        // null and are skipped. Every holder found triggers an exposure check, but only short
        // video holders become GIF items, each tagged with its adapter position.
        GifPlayItem gifItem;
        List<GifPlayItem> gifItemList = new ArrayList<>();
        RecyclerView.ViewHolder holder;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
            holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                reportExposure(holder.getItemViewType());
                if (holder instanceof ShortVideoViewHolder) {
                    ShortVideoViewHolder viewHolder = (ShortVideoViewHolder) holder;
                    gifItem = new GifPlayItem();
                    gifItem.setView(viewHolder.shortVideoItemView);
                    gifItem.setPosition(i);
                    gifItemList.add(gifItem);
                }
            }
        }
        return gifItemList;
    }

    /**
     * 统计各模块的曝光，每个 key 只上报一次
     */
    private void reportExposure(int itemViewType) {
        // A key exists only for the day, music and short video types, and only when their list is
        // non-empty; every other type produces an empty key and reports nothing. A key already in
        // reportedKeys is not sent again, and this buffer also holds the swipe keys added by the
        // day and music holders.
        if (dataProvider != null && dataProvider.getCategoryParent() != null) {
            String key = "";
            if (itemViewType == ITEM_DAY_MV_CONTAINER) {
                key = dataProvider.getCategoryParent().dayMvList != null && dataProvider.getCategoryParent().dayMvList.size() > 0
                        ? "dk_class_dailyEssence_display" : "";
            } else if (itemViewType == ITEM_MUSIC_MV_CONTAINER) {
                key = dataProvider.getCategoryParent().musicMvEntityList != null && dataProvider.getCategoryParent().musicMvEntityList.size() > 0
                        ? "dk_class_musicHot_display" : "";
            } else if (itemViewType == ITEM_SHORT_VIDEO_CONTAINER) {
                key = dataProvider.getCategoryParent().recommendOpusList != null && dataProvider.getCategoryParent().recommendOpusList.size() > 0
                        ? "dk_class_recommend_display" : "";
            }

            if (!TextUtils.isEmpty(key)) {
                // The key is recorded only when the event is sent; with a null fragment nothing is
                // recorded, so a later call can still report it.
                if (fragment != null && !reportedKeys.toString().contains(key)) {
                    reportedKeys.append(key);
                    reportedKeys.append(",");
                    StatisticsReporter.onEvent(key);
                }
            }
        }
    }

    /**
     * The pager container is public so the banner helper can attach to it from onCreateViewHolder.
     */
    public static class TopicPagerViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout pagerContainer;
        private SVCategoryTitleItemView topicTitleView;

        public TopicPagerViewHolder(View itemView) {
            super(itemView);
            pagerContainer = (FrameLayout) itemView.findViewById(R.id.layout_pager_container);
            topicTitleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_topic_title_layout);
        }

        /**
         * Changes the existing layout params in place without calling setLayoutParams; it is
         * called right after inflation, before the holder is first laid out.
         */
        public void setPagerHeight(int height) {
            pagerContainer.getLayoutParams().height = height;
        }

    }

    /**
     * Wraps one grid cell; the item view is found by id inside the inflated layout.
     */
    public static class ShortVideoViewHolder extends RecyclerView.ViewHolder {

        private ShortVideoItemView shortVideoItemView;

        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            shortVideoItemView = (ShortVideoItemView) itemView.findViewById(R.id.fx_short_video_list_root);
        }

        /**
         * wh[0] is the cover width and wh[1] its height in pixels; nothing changes if the item or
         * cover view is missing.
         */
        public void setCoverSize(int[] wh) {
            if (shortVideoItemView != null) {

                View coverIv = shortVideoItemView.getCoverPhotoIv();
                if (coverIv != null) {
                    ViewGroup.LayoutParams image_lp = coverIv.getLayoutParams();
                    image_lp.width = wh[0];
                    image_lp.height = wh[1];
                    coverIv.setLayoutParams(image_lp);
                }
            }
        }

    }

    /**
     * Holds the music section header and its nested horizontal list; the list's adapter exists
     * only after setupAdapter.
     */
    public static class MusicMvViewHolder extends RecyclerView.ViewHolder {

        private SVCategoryTitleItemView titleItemView;
        private RecyclerView recyclerView;
        private MusicMvAdapter musicMvAdapter;

        public MusicMvViewHolder(View itemView, final StringBuffer keys) {
            super(itemView);
            titleItemView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_music_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_music_mv_rv_layout);
            // Change animations are turned off so data updates replace cards without a cross-fade.
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new HorizontalLayoutManager(itemView.getContext(),
                                                                      LinearLayoutManager.HORIZONTAL, false));

            // On any scroll state change, once the last visible card is at position 4 (the fifth
            // card) or later, the left-swipe event is sent and its key added to the shared buffer,
            // so it fires at most once across all holders of this adapter.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!keys.toString().contains("dk_class_musicHot_leftSwipe") && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        boolean doAction = layoutManager.findLastVisibleItemPosition() >= 4;
                        if (doAction) {
                            StatisticsReporter.onEvent("dk_class_musicHot_leftSwipe");
                            keys.append("dk_class_musicHot_leftSwipe");
                            keys.append(",");
                        }
                    }

                }
            });
        }

        /**
         * Height is the card height plus 34dp of extra room; the cast requires the list's parent
         * in the layout to be a LinearLayout. A new adapter is created on every call, and
         * onCreateViewHolder calls it once per holder.
         */
        public void setupAdapter(int[] wh, CategoryItemClickListener itemClickListener) {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = wh[1] + ScreenUtils.dip2px(itemView.getContext(), 34);
            recyclerView.setLayoutParams(lp);

            musicMvAdapter = new MusicMvAdapter(itemClickListener, wh,
                                                ScreenUtils.dip2px(itemView.getContext(), 5f));
            recyclerView.setAdapter(musicMvAdapter);
        }

        /**
         * Data is dropped silently if setupAdapter has not run yet.
         */
        public void updateMusicMvData(List<SVMusicMVInfoEntity> data, int viewType) {
            if (musicMvAdapter != null) {
                musicMvAdapter.setData(data, viewType);
            }
        }
    }

    /**
     * Header and list fields are package-private so CityViewHolder and the outer bind methods can
     * reach them.
     */
    public static class DayMvViewHolder extends RecyclerView.ViewHolder {

        SVCategoryTitleItemView titleItemView;
        RecyclerView recyclerView;
        private DayMvAdapter dayMvAdapter;

        public DayMvViewHolder(View itemView, final StringBuffer keys) {
            super(itemView);
            titleItemView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_category_day_mv_title_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_category_day_mv_rv_layout);
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0L);
            recyclerView.setLayoutManager(new HorizontalLayoutManager(itemView.getContext(),
                                                                      LinearLayoutManager.HORIZONTAL, false));

            // Same once-only swipe reporting as the music section, but keyed to the daily section;
            // CityViewHolder inherits it, so swipes in the city list report under the same key.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!keys.toString().contains("dk_class_dailyEssence_leftSwipe") && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        boolean doAction = layoutManager.findLastVisibleItemPosition() >= 4;
                        if (doAction) {
                            StatisticsReporter.onEvent("dk_class_dailyEssence_leftSwipe");
                            keys.append("dk_class_dailyEssence_leftSwipe");
                            keys.append(",");
                        }
                    }

                }
            });
        }

        /**
         * Height is the card height plus 50dp of extra room; the cast needs a LinearLayout parent.
         */
        public void setupAdapter(int[] wh, CategoryItemClickListener itemClickListener) {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = wh[1] + ScreenUtils.dip2px(itemView.getContext(), 50f);
            recyclerView.setLayoutParams(lp);

            dayMvAdapter = new DayMvAdapter(itemClickListener, wh,
                                            ScreenUtils.dip2px(itemView.getContext(), 5f));

            recyclerView.setAdapter(dayMvAdapter);
        }

        /**
         * Data is dropped silently if setupAdapter has not run yet.
         */
        public void updateDayMvData(List<OpusInfo> data, int viewType) {
            if (dayMvAdapter != null) {
                dayMvAdapter.setData(data, viewType);
            }
        }
    }

    /**
     * A non-static inner class so it can reach the outer fragment when opening the city page;
     * everything else, including the nested list, comes from DayMvViewHolder.
     */
    public class CityViewHolder extends DayMvViewHolder {

        View topicLayout;
        View locationPermissionLayout;

        public CityViewHolder(View itemView, StringBuffer keys) {
            super(itemView, keys);

            topicLayout = itemView.findViewById(R.id.sv_category_topic_layout);
            locationPermissionLayout = itemView.findViewById(R.id.sv_category_topic_allow_location_permission_layout);
            // Tapping the permission prompt opens the city page instead of requesting permission
            // here.
            locationPermissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAllowLocation();
                }
            });
        }

        /**
         * 跳到同城页面
         */
        private void onAllowLocation() {
            // Opens CityFragment in the container activity using the outer fragment's activity,
            // passing null for both extra arguments.
            SVFragContainerActivity.startWithTitle(fragment.getActivity(), CityFragment.class, null, null);
        }
    }

    /**
     * The inflated root itself is the title view, so the title layout's root element must be an
     * SVCategoryTitleItemView for this cast to succeed.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        private SVCategoryTitleItemView titleItemView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleItemView = (SVCategoryTitleItemView) itemView;
        }

    }

    /**
     * Four fixed slots, in layout order item_1 to item_4; bindSubCategoryViewHolder reads them by
     * array index.
     */
    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        private SVSubCategoryChildItemView[] childItems;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            childItems = new SVSubCategoryChildItemView[4];
            childItems[0] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_1);
            childItems[1] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_2);
            childItems[2] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_3);
            childItems[3] = (SVSubCategoryChildItemView) itemView.findViewById(R.id.fx_sv_sub_category_item_4);
        }

        /**
         * Applies wh[0] as width and wh[1] as height to every slot found, changing each slot's
         * params in place; missing slots are skipped.
         */
        public void setItemSize(int[] wh) {
            SVSubCategoryChildItemView childItemView;
            for (int i = 0, size = childItems.length; i < size; ++i) {
                childItemView = childItems[i];
                if (childItemView != null) {
                    ViewGroup.LayoutParams lp = childItemView.getLayoutParams();
                    lp.width = wh[0];
                    lp.height = wh[1];
                }
            }
        }
    }

    /**
     * Receives every click from this adapter: section headers send their title entity with
     * position 0 and ITEM_TITLE_CONTAINER; videos and sub-categories send their entity, its index
     * within its own list and its section's view type.
     */
    public interface CategoryItemClickListener {

        public void onItemClick(View view, AreaInfo areaInfo,
                                int position, int adapterItemType);
    }
}

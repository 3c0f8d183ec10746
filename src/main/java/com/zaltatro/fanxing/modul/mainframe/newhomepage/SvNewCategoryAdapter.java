/*
 * Feeds a grid RecyclerView for a short-video category page by flattening one SvNewCategoryEntity
 * into a single item list. In that list the banner, the template strip and the tab bar are one
 * header row each, followed by one row per kadian entry and a closing no-more row. setData
 * rebuilds the flat items list together with two tables keyed by view type: sectionData holds each
 * section's source list and sectionOffsets holds a position for each section. The bind path reads
 * these tables to size, pad and fill each holder. The tab bar holder is created once and cached,
 * so setData can push fresh catalogs into it directly. Tapping a catalog tab is mapped to the
 * position of the first kadian row with the same cid and reported through TabClickListener.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.VideoTemplateCache;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.category.view.SVCategoryTitleItemView;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.modul.mainframe.banner.BannerPager;
import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;
import com.zaltatro.fanxing.modul.mainframe.banner.SvBannerViewHolder;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideo.widget.tab.FragmentContainerHelper;
import com.zaltatro.shortvideo.widget.tab.MagicIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.CommonNavigator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IPagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IPagerTitleView;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class SvNewCategoryAdapter extends HolderAdapter {

    /**
     * Callback for the tab bar. onSelected receives an adapter position computed from the tapped
     * catalog, and onCatalogsUpdated receives the rebuilt tab list, which ends with the extra
     * entry whose id is -1.
     */
    public interface TabClickListener<T> {
        /**
         * 点击的位置
         *
         * @param position
         */
        void onSelected(T position);

        /**
         * catalogs 全面刷新调用
         *
         * @param catalogs 更新后的分类
         */
        void onCatalogsUpdated(List<CatalogEntity> catalogs);
    }

    /**
     * Adds the view type of the clicked row to the base click callback, so one listener can tell
     * banner (0), kadian (1), tips (3) and no-more (6) clicks apart. The holders check for this
     * interface with instanceof and do not forward the click otherwise.
     */
    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {

        void onItemClick(View v, int position, int viewType);
    }

    /**
     * 每个分区的记录表
     */
    private SparseArray<List<? extends AreaInfo>> sectionData = new SparseArray<>();
    /**
     * Maps a view type to a position in items. For the header sections (0, 2, 5, 6) it is the
     * index just after that header row; for kadian (1) it is the index of the first kadian row.
     * setData clears and refills it.
     */
    private SparseIntArray sectionOffsets = new SparseIntArray();

    /**
     * Single cached tab bar holder. createTabBarHolder reuses it, so every view type 5 bind and
     * every setData call updates the same view.
     */
    private TabBarViewHolder tabBarHolder;

    /**
     * Package-visible so the inner TabBarViewHolder can read it. While it is null, tab taps still
     * select the tab but report no position.
     */
    TabClickListener<Integer> tabClickListener;

    /**
     * Banner row height in pixels, set to 45% of the screen width; for example, a 1080 px wide
     * screen gives (int) 486.0 = 486.
     */
    private int bannerHeight;

    /**
     * Every view type is routed through createItemHolder; types outside 0..6 fall back to the
     * HolderAdapter default.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every holder built by createItemHolder, since each of them extends
        // BaseViewHolder.
        onBindHolder((BaseViewHolder) holder, position);
    }

    /**
     * Same as getCategoryItem: returns the flat item at an adapter position, or null when the
     * position is out of range.
     */
    public Object getItemData(int position) {
        return getCategoryItem(position);
    }

    /**
     * The RecyclerView is kept so that setUserVisible can later walk its attached children.
     */
    public SvNewCategoryAdapter(RecyclerView recyclerView) {
        int width = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
        bannerHeight = (int) (width * (0.45f));
        this.recyclerView = recyclerView;
    }

    /**
     * Fixed size string handed to ImageUrlUtils.getSizedUrl for tips covers.
     */
    private static String getCoverSize() {
        return "373x497";
    }

    /**
     * For view type 3 the position is an adapter position into the flat items list and is
     * range-checked. For any other type it indexes that section's own list from sectionData, so
     * callers must pass a position within that list. Returns null when the section has no list or
     * when a type 3 position is out of range.
     */
    @SuppressWarnings("unchecked")
    public <E extends AreaInfo> E getItemData(int position, int viewType) {
        if (sectionData != null) {
            if (viewType == 3) {
                if (position > -1 && position < items.size()) {
                    return (E) items.get(position);
                }
            } else {
                List<?> beans = sectionData.get(viewType);
                if (beans != null) {
                    return (E) beans.get(position);
                }
            }
        }

        return null;
    }

    /**
     * @param type 分区类型
     */
    @SuppressWarnings("unchecked")
    public List<? extends AreaInfo> getItemsOfType(int type) {
        // Returns the list stored under a section key by setData (0 banner, 1 kadian, 2 templates,
        // 3 videos, 5 catalogs), which may be null.
        return sectionData != null ? sectionData.get(type) : null;
    }

    /*卡点与视频条目占 3 格，其余条目占满一行*/
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only when the RecyclerView already has a GridLayoutManager
        // at attach time; otherwise nothing is changed.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType = getItemViewType(position);
                    // Kadian (1) and tips (3) rows take 3 spans each, and every other type spans
                    // the full row, so headers and the no-more row stand alone.
                    return itemType == 1 || itemType == 3 ? 3 : gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * A null argument keeps all current data but still notifies the adapter and re-pushes the
     * stored catalogs to the tab bar.
     */
    public void setData(SvNewCategoryEntity data) {
        if (data != null) {
            items.clear();
            // The three structures are cleared together so that no offset points into an older
            // items list.
            sectionOffsets.clear();
            sectionData.clear();

            // Every section list is stored under its view type, including null or empty ones; rows
            // are added to items below only for non-empty sections.
            sectionData.put(0, data.banner);
            sectionData.put(2, data.templates);
            sectionData.put(5, data.catalogs);
            sectionData.put(1, data.kadian);
            sectionData.put(3, data.videos);

            // Each header is one row carrying its view type, and its offset is recorded after
            // adding it, i.e. the index following the header. Example with every section non-empty
            // and 4 kadian entries: items become banner 0, templates 1, tab bar 2, kadian 3..6,
            // no-more 7. The offsets become 0→1, 2→2, 5→3, 1→3, 6→8.
            if (!ListUtils.isEmpty(data.banner)) {
                items.add(new SvHeadMvEntity(0, ""));
                sectionOffsets.put(0, items.size());
            }

            if (!ListUtils.isEmpty(data.templates)) {
                items.add(new SvHeadMvEntity(2, "卡点模板"));
                sectionOffsets.put(2, items.size());
            }

            if (!ListUtils.isEmpty(data.catalogs)) {
                items.add(new SvHeadMvEntity(5, ""));
                sectionOffsets.put(5, items.size());
            }

            if (!ListUtils.isEmpty(data.kadian)) {
                // Replaces the static VideoTemplateCache beat list with this load's kadian
                // entries, so any code reading that cache sees the same list.
                VideoTemplateCache.beatEntities.clear();
                VideoTemplateCache.beatEntities.addAll(data.kadian);
                // Unlike the headers, the kadian offset is taken before adding, so it is the index
                // of the first kadian row. onBindHolder subtracts it to get each row's index
                // within the section.
                sectionOffsets.put(1, items.size());
                items.addAll(data.kadian);
            }

            // The no-more row is appended only when kadian rows exist.
            if (!ListUtils.isEmpty(data.kadian)) {
                items.add(new SvHeadMvEntity(6, ""));
                sectionOffsets.put(6, items.size());
            }
        }
        notifyDataSetChanged();

        // The cached tab bar holder, if already created, receives the catalogs list (possibly
        // null) straight away. Any exception from the cast or the update is printed and not
        // rethrown.
        try {
            if (tabBarHolder != null) {
                tabBarHolder.setCatalogs(((List<CatalogEntity>) sectionData.get(5)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the tab bar on the first call and returns the same holder on later calls, whatever
     * parent is passed.
     */
    public TabBarViewHolder createTabBarHolder(ViewGroup parent) {
        if (tabBarHolder == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_tabbar_item, parent, false);
            tabBarHolder = new TabBarViewHolder(view);
        }
        return tabBarHolder;
    }

    /**
     * Returns null for a negative or too-large position; any item that is not an ISvNewCategory
     * makes the cast throw.
     */
    public ISvNewCategory getCategoryItem(int position) {
        return items != null && position > -1 && position < items.size() ? (ISvNewCategory) items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's own getType decides its row type, so both the header entities built in
        // setData and the kadian entities carry their type themselves.
        ISvNewCategory entity = getCategoryItem(position);
        return entity.getType();
    }

    /**
     * Returns 0 when no offset was recorded for the section, for example a section that setData
     * skipped.
     */
    public int getFirstPositionOfType(int section) {
        return sectionOffsets.get(section, 0);
    }

    /**
     * Builds one holder per view type. Type 5 goes through createTabBarHolder, so the tab bar
     * layout is inflated at most once.
     */
    public BaseViewHolder<ISvNewCategory> createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        View rootView;
        if (viewType == 0) {
            //创建banner
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fx_livehall_banner_indicator, parent, false);
            // The banner holder receives the precomputed bannerHeight, so its height is set before
            // the first layout.
            holder = new BannerViewHolder(rootView, bannerHeight);
        } else if (viewType == 1) {
            //创建卡点
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_ka_dian_mv_item, parent, false);
            holder = new KaDianMvViewHolder(rootView);
        } else if (viewType == 2) {
            //创建卡点模板
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_head_mv_item, parent, false);
            // Template cards are sized cardWidth x cardHeight, which is 102 x 135 dp converted to
            // pixels.
            holder = new HeadMvViewHolder(rootView, new int[]{cardWidth, cardHeight});
        } else if (viewType == 3) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_tips_mv_item, parent, false);
            // Tips rows share the 3-span width used by kadian rows.
            holder = new TipsMvViewHolder(rootView);
        } else if (viewType == 4) {
            //tab bar 的title
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_title_item, parent, false);
            holder = new TitleViewHolder(rootView);
        } else if (viewType == 5) {
            //tab bar
            holder = createTabBarHolder(parent);
        } else if (viewType == 6) {
            //没有更多
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_no_more_item, parent, false);
            holder = new NoMoreViewHolder(rootView);
        } else {
            holder = (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Template card size in pixels. Field initializers run before the constructor body, so these
     * values are set before createItemHolder can use them.
     */
    int cardWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 102.0F);
    int cardHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 135.0F);

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        // The base bind runs first; the branches below then apply layout and data specific to each
        // type.
        super.onBindHolder(holder, position);
        int type = getItemViewType(position);
        if (type == 0) {
            BannerViewHolder bvh = (BannerViewHolder) holder;
            // Banner and template rows are bound from their whole section list, not from the flat
            // item at this position.
            bvh.setBanners((List<ISvBanner>) (List) sectionData.get(type));
        } else if (type == 1) {
            KaDianMvViewHolder kvh = (KaDianMvViewHolder) holder;
            // The index within the kadian section decides the side padding. With the layout above,
            // position 5 minus offset 3 gives 2, an even index, so the outer padding goes on the
            // left.
            kvh.setLayout(position - getFirstPositionOfType(type));
            kvh.bindData(getCategoryItem(position));
        } else if (type == 2) {
            HeadMvViewHolder hvh = (HeadMvViewHolder) holder;
            hvh.setTemplates((List<SvMvTemplateEntity>) sectionData.get(type));
        } else if (type == 3) {
            TipsMvViewHolder tvh = (TipsMvViewHolder) holder;
            // setData records no offset for type 3, so getFirstPositionOfType(3) returns 0 and the
            // padding parity follows the adapter position itself.
            tvh.setLayout(position - getFirstPositionOfType(type));
            tvh.bindData(getCategoryItem(position));
        } else if (type == 4) {
            TitleViewHolder tvh = (TitleViewHolder) holder;
            // Title rows use the adapter position itself, so positions 0 and 1 get the tighter top
            // padding.
            tvh.setLayout(position);
            tvh.bindData(getCategoryItem(position));
        } else if (type == 5) {
            // The tab bar offset is the index after the tab bar, so a value of 1 means the tab bar
            // is the first row, with no banner or template header above it. Only in that case is a
            // top margin of the status bar height added.
            int ol = sectionOffsets.get(type);
            if (ol == 1) {
                ViewUtils.setMargins(((TabBarViewHolder) holder).itemView, 0, ScreenUtils.getStatusBarHeight(AppGlobal.getApplication()), 0, 0);
            }
            ((TabBarViewHolder) holder).setCatalogs(((List<CatalogEntity>) sectionData.get(type)));
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setTabClickListener(TabClickListener<Integer> listener) {
        tabClickListener = listener;
    }

    private RecyclerView recyclerView;

    /**
     * Forwards a visibility change to each banner holder among the layout manager's current
     * children; rows that are not attached are not reached. Does nothing if no RecyclerView was
     * given.
     */
    public void setUserVisible(boolean visible) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    // Matches on the base SvBannerViewHolder type, which the BannerViewHolder rows
                    // extend.
                    if (holder instanceof SvBannerViewHolder) {
                        SvBannerViewHolder bvh = (SvBannerViewHolder) holder;
                        if (visible) {
                            bvh.onUserVisible();
                        } else {
                            bvh.onUserInvisible();
                        }
                    }
                }
            }

        }

    }

    /**
     * Banner row: the constructor overrides the row height and reports clicks with view type 0 and
     * the banner's position.
     */
    static class BannerViewHolder extends SvBannerViewHolder {
        public BannerViewHolder(View itemView, int bannerHeight) {
            super(itemView);
            itemView.getLayoutParams().height = bannerHeight;
            setOnBannerListener(new BannerPager.OnBannerListener<ISvBanner>() {
                @Override
                public void onBannerClick(View view, int position, ISvBanner banner) {
                    BaseRecyclerAdapter.OnItemClickListener iocListener = getClickListener();
                    if (iocListener instanceof SvNewCategoryAdapter.OnItemClickListener) {
                        SvNewCategoryAdapter.OnItemClickListener listener = (SvNewCategoryAdapter.OnItemClickListener) iocListener;
                        listener.onItemClick(view, position, 0);
                    }
                }

                @Override
                public void onBannerSelected(int position, ISvBanner bannerEntity) {

                }
            });
        }

        /**
         * Left empty because banner content arrives through setBanners as the whole section list.
         */
        @Override
        public void bindData(ISvNewCategory object) {

        }

        public void setBanners(List<ISvBanner> banners) {
            setBannerList(banners);
        }

    }

    /**
     * 卡点
     */
    static class KaDianMvViewHolder extends BaseViewHolder<ISvNewCategory> {
        /**
         * The root view of the inflated item is used directly as the SVDayMvItemView.
         */
        public SVDayMvItemView dayMvView;
        /**
         * Adapter position captured at the last bindData.
         */
        public int adapterPosition;

        int innerPadding;
        int outerPadding;

        int imageWidth;
        int imageHeight;

        public KaDianMvViewHolder(View itemView) {
            super(itemView);
            dayMvView = (SVDayMvItemView) itemView;

            innerPadding = ScreenUtils.dip2px(context, 6.0F);
            outerPadding = ScreenUtils.dip2px(context, 15.0F);
            // Square cover side: half the display width minus the inner and outer padding. Example
            // for a 1080 px display at density 3: round(540.0) - 18 - 45 = 477 px.
            imageWidth = Math.round(ScreenUtils.getDisplayWidth(context) / 2.0f) - innerPadding - outerPadding;

            imageHeight = imageWidth;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener iocListener = getClickListener();
                    if (iocListener instanceof SvNewCategoryAdapter.OnItemClickListener) {
                        SvNewCategoryAdapter.OnItemClickListener listener = (SvNewCategoryAdapter.OnItemClickListener) iocListener;
                        listener.onItemClick(v, getAdapterPosition(), 1);
                    }
                }
            });
        }

        /**
         * position is the index within the kadian section. Even indexes put the outer padding on
         * the left and odd ones put it on the right, with inner padding on the other sides; the
         * cover is resized on every call.
         */
        public void setLayout(int position) {
            View coverIv = dayMvView.getCoverIv();
            ViewGroup.LayoutParams layoutParams = coverIv.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;

            boolean isInner = position % 2 == 0;
            if (isInner) {
                itemView.setPadding(outerPadding, innerPadding, innerPadding, innerPadding);
            } else {
                itemView.setPadding(innerPadding, innerPadding, outerPadding, innerPadding);
            }
        }

        @Override
        public void bindData(ISvNewCategory object) {
            // Only SvMvKaDianEntity items are bound; any other object leaves the previous content
            // in place.
            if (object instanceof SvMvKaDianEntity) {
                itemView.setTag(((SvMvKaDianEntity) object).cid);
                SvMvKaDianEntity svKaDianEntity = (SvMvKaDianEntity) object;
                SVDayMvItemView dayMv = dayMvView;
                adapterPosition = getAdapterPosition();
                String imageUrl = null;
                BeatEntity.ConfBean confd = svKaDianEntity.conf;
                dayMv.getPlayNumsTv().setVisibility(View.VISIBLE);
                // The usage count and the preferred cover come from conf when it is present.
                if (confd != null) {

                    dayMv.getAuthorTv().setText(StringUtils.formatCount(confd.users) + "人使用");
                    imageUrl = confd.cover;
                }
                AudioEntity audio = svKaDianEntity.audio;
                if (audio != null) {
                    dayMv.getTitleTv().setText(audio.audio_name);
                    // The audio cover is used only when conf supplied no cover.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = audio.cover;
                    }
                }

                // Loads the cover at the computed square size with 4 dp rounded corners and a
                // kadian placeholder drawable.
                DraweeHelper.forView(dayMv.getCoverIv())
                        .load(imageUrl).resize(imageWidth, imageHeight).roundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dip2px(dayMv.getContext(), 4.0f)))
                        .placeholder(R.drawable.sv_ka_dian_empty).show();
            }
        }

    }

    /**
     * Tips row: a half-width card with a 3:4 cover, whose clicks are reported with view type 3.
     */
    static class TipsMvViewHolder extends BaseViewHolder<ISvNewCategory> {

        SVFrescoImageView coverView;
        TextView labelView;
        int imageWidth;
        int imageHeight;
        int innerPadding;
        int outerPadding;

        public TipsMvViewHolder(View itemView) {
            super(itemView);

            imageWidth = ScreenUtils.getDisplayWidth(context) / 2;
            // The height is the width divided by 0.75, i.e. 4/3 of it. Example: a 1080 px display
            // gives a width of 540 and a height of round(720.0) = 720.
            imageHeight = Math.round(imageWidth / (3 / 4f));
            // Inner padding is half of 13 dp, truncated by integer division; at density 3 that is
            // 39 / 2 = 19 px.
            innerPadding = ScreenUtils.dip2px(context, 13.0F) / 2;
            outerPadding = ScreenUtils.dip2px(context, 15.0F);

            coverView = (SVFrescoImageView) itemView.findViewById(R.id.sv_tip_mv_iv);
            labelView = (TextView) itemView.findViewById(R.id.sv_tips_mv_label_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener iocListener = getClickListener();
                    if (iocListener instanceof SvNewCategoryAdapter.OnItemClickListener) {
                        SvNewCategoryAdapter.OnItemClickListener listener = (SvNewCategoryAdapter.OnItemClickListener) iocListener;
                        listener.onItemClick(v, getAdapterPosition(), 3);
                    }
                }
            });
        }

        @Override
        public void bindData(ISvNewCategory object) {
            // A null item binds nothing; the cast requires any non-null item to be a
            // SvMvTipsEntity.
            SvMvTipsEntity mvEntity = (SvMvTipsEntity) object;
            if (mvEntity != null) {

                // The cover URL is requested at the fixed size from getCoverSize.
                String coverUrl = ImageUrlUtils.getSizedUrl(mvEntity.getListShowCover(), getCoverSize());
                DraweeHelper.forView(coverView).load(coverUrl).roundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dip2px(coverView.getContext(), 4.0f))).placeholder(R.color.fx_sv_img_emtry).show();

                // The label shows the view count formatted by StringUtils.formatCount.
                labelView.setText(StringUtils.formatCount(mvEntity.views));
            }
        }


        /**
         * Sizes the whole row, not just the cover, to imageWidth x imageHeight and puts the outer
         * padding left or right by position parity. Returns this so calls can be chained.
         */
        public TipsMvViewHolder setLayout(int position) {

            if (itemView != null) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;

                switch (position % 2) {
                    case 0:
                        itemView.setPadding(outerPadding, innerPadding, innerPadding, innerPadding);
                        break;
                    default:
                        itemView.setPadding(innerPadding, innerPadding, outerPadding, innerPadding);
                        break;

                }
            }

            return this;
        }

    }

    /**
     * 卡点模板
     */
    static class HeadMvViewHolder extends BaseViewHolder<ISvNewCategory> {

        private SVCategoryTitleItemView titleView;
        public RecyclerView recyclerView;
        public MvTemplateAdapter adapter;

        /**
         * Horizontal strip of template cards under a fixed title; the card size comes in as a
         * width/height pair.
         */
        public HeadMvViewHolder(View itemView, int[] itemWH) {
            super(itemView);
            itemView.setPadding(ScreenUtils.dip2px(itemView.getContext(), 15.0F), 0, 0, 0);
            titleView = (SVCategoryTitleItemView) itemView.findViewById(R.id.sv_new_category_tile_layout);
            titleView.getTitleView().setText("卡点模板");
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sv_new_category_rv);

            // setHasFixedSize tells RecyclerView that adapter changes cannot change its own size,
            // and a zero change duration applies item changes without a crossfade.
            recyclerView.setHasFixedSize(true);
            recyclerView.getItemAnimator().setChangeDuration(0L);

            RecyclerView.LayoutManager layoutManager = new HorizontalLayoutManager(itemView.getContext(), 0, false);
            recyclerView.setLayoutManager(layoutManager);
            initAdapter(itemWH);
        }

        public void initAdapter(int[] itemWH) {
            adapter = new MvTemplateAdapter(itemWH, ScreenUtils.dip2px(itemView.getContext(), 5.0F));
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void bindData(ISvNewCategory object) {
            // Passes the outer click listener to the inner adapter on every bind, so template
            // clicks reach the same listener as the other rows.
            adapter.setOnItemClickListener(getClickListener());
        }

        /**
         * Has no effect until the inner adapter exists; the list comes straight from section 2.
         */
        public void setTemplates(List<SvMvTemplateEntity> templateEntities) {
            if (adapter != null) {
                adapter.setData(templateEntities);
            }
        }
    }

    /**
     * Header title row whose vertical padding depends on whether it is one of the first two rows.
     */
    static class TitleViewHolder extends BaseViewHolder<ISvNewCategory> {
        SVCategoryTitleItemView titleView;

        int leftPadding;
        int topPadding;
        int bottomPadding;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (SVCategoryTitleItemView) itemView;
            leftPadding = ScreenUtils.dip2px(context, 15.0F);
            topPadding = ScreenUtils.dip2px(context, 34.0F);
            bottomPadding = ScreenUtils.dip2px(context, 10.0F);
        }

        public void setLayout(int position) {
            // Positions 0 and 1 get 21 dp top and 5 dp bottom padding; later positions get 34 dp
            // and 10 dp.
            if (position < 2) {
                titleView.setPadding(leftPadding,
                        ScreenUtils.dip2px(context, 21.0F),
                        0,
                        ScreenUtils.dip2px(context, 5.0F));
            } else {
                titleView.setPadding(leftPadding,
                        topPadding,
                        0,
                        bottomPadding);
            }
        }

        @Override
        public void bindData(ISvNewCategory object) {
            // Only SvHeadMvEntity carries a title; other items leave the text unchanged.
            if (object instanceof SvHeadMvEntity) {
                SvHeadMvEntity svHeadMvEntity = (SvHeadMvEntity) object;
                titleView.getTitleView().setText(svHeadMvEntity.mTitle);
            }
        }
    }

    /**
     * Declared non-static so the tab click handler can reach the outer adapter's getItemsOfType,
     * getFirstPositionOfType and tabClickListener. Once filled, its catalogs list ends with an
     * extra entry whose id is -1.
     */
    class TabBarViewHolder extends BaseViewHolder<ISvNewCategory> {
        public CommonNavigator navigator;
        public FragmentContainerHelper indicatorHelper;
        public List<CatalogEntity> catalogs;
        public CommonNavigatorAdapter navigatorAdapter;

        public TabBarViewHolder(View itemView) {
            super(itemView);
            indicatorHelper = new FragmentContainerHelper();
            MagicIndicator magicIndicator = (MagicIndicator) itemView.findViewById(R.id.mi_layout);
            magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));

            navigator = new CommonNavigator(itemView.getContext());
            navigatorAdapter = new CommonNavigatorAdapter() {

                int lineWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 20.0F);
                int lineHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 3.0F);

                @Override
                public int getCount() {
                    // Shows zero tabs until setCatalogs has filled the list.
                    return catalogs == null ? 0 : catalogs.size();
                }

                @Override
                public IPagerTitleView getTitleView(final Context context, final int index) {
                    // Tab titles change color from grey to near-black when selected and grow from
                    // size 15 to bold size 19.
                    SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                    simplePagerTitleView.setText(catalogs.get(index).getName());
                    simplePagerTitleView.setNormalTextSize(15);
                    simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#1F1F1F"));
                    simplePagerTitleView.setSelectedSize(19);
                    simplePagerTitleView.setSelectedBold(true);
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CatalogEntity catalogEntity = catalogs.get(index);
                            // Id -1 marks the appended 探索更多 entry: tapping it reports click code 2
                            // and opens the beat list instead of selecting a tab.
                            if (catalogEntity.getId() == -1) {
                                StatsReporter.reportClick("2", "");
                                BeatListFragment.startWithDefaultTitle(context, null);
                            } else {
                                StatsReporter.reportClick("1", catalogEntity.getId() + "");
                                // The tab is selected with animation before the scroll target is
                                // looked up.
                                indicatorHelper.handlePageSelected(index, true);
                                if (tabClickListener != null) {
                                    List<SvMvKaDianEntity> typeList = (List<SvMvKaDianEntity>) getItemsOfType(1);

                                    // Linear search for the first kadian entry whose cid equals
                                    // the catalog id; with no match, no callback is made. The
                                    // match index plus the tab bar's offset gives the adapter
                                    // position, because kadian rows start right after the tab bar.
                                    // Example: offset 3 and a match at i = 2 give position 5.
                                    for (int i = 0; typeList != null && i < typeList.size(); i++) {
                                        if (catalogEntity.getId() == typeList.get(i).cid) {
                                            int typeHeadCount = getFirstPositionOfType(5);
                                            Logger.debug("onTabClick " + (i + typeHeadCount));
                                            tabClickListener.onSelected(i + typeHeadCount);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Indicator is a fixed 20 dp by 3 dp line whose ends are rounded with a radius
                    // equal to its height.
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(Color.parseColor("#ffffdd22"));
                    indicator.setLineWidth(lineWidth);
                    indicator.setLineHeight(lineHeight);
                    indicator.setRoundRadius(lineHeight);
                    return indicator;
                }
            };
            navigator.setAdapter(navigatorAdapter);
            magicIndicator.setNavigator(navigator);
            // Attaching the helper here is what lets handlePageSelected in the click handler move
            // this indicator.
            indicatorHelper.attachMagicIndicator(magicIndicator);
        }

        @Override
        public void bindData(ISvNewCategory object) {
        }

        /**
         * Handles three cases. A null or empty list clears the current tabs. The first non-empty
         * list is copied and the 探索更多 entry (id -1) is appended. A later list is compared with the
         * current tabs minus that last entry and, if it differs, replaces them after 50 ms and is
         * reported through onCatalogsUpdated.
         */
        public void setCatalogs(final List<CatalogEntity> catalogs) {
            if (navigatorAdapter != null) {
                if (ListUtils.isEmpty(catalogs)) {
                    if (this.catalogs != null) {
                        this.catalogs.clear();
                        navigator.notifyDataSetChanged();
                    }
                } else {
                    //第一次初始化
                    if (ListUtils.isEmpty(this.catalogs)) {
                        CatalogEntity moreCatalog = new CatalogEntity();
                        moreCatalog.setId(-1);
                        moreCatalog.setName("探索更多");

                        this.catalogs = new ArrayList<>();
                        this.catalogs.addAll(catalogs);
                        this.catalogs.add(moreCatalog);
                        navigator.notifyDataSetChanged();
                    } else {
                        // subList leaves out the trailing 探索更多 entry so only the supplied catalogs
                        // are compared. It is a view of this.catalogs and is read before the list
                        // is rebuilt.
                        List<CatalogEntity> oldData = this.catalogs.subList(0, this.catalogs.size() - 1);
                        if (!ListUtils.isEqual(catalogs, oldData)) {
                            // The rebuild is deferred by 50 ms on ThreadExecutor.MAIN, and
                            // exceptions inside it are printed and not rethrown. The first-load
                            // branch above does not call onCatalogsUpdated.
                            ThreadExecutor.MAIN.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CatalogEntity moreCatalog = new CatalogEntity();
                                        moreCatalog.setId(-1);
                                        moreCatalog.setName("探索更多");

                                        TabBarViewHolder.this.catalogs.clear();
                                        TabBarViewHolder.this.catalogs.addAll(catalogs);
                                        TabBarViewHolder.this.catalogs.add(moreCatalog);
                                        navigatorAdapter.notifyDataSetChanged();
                                        if (tabClickListener != null) {
                                            tabClickListener.onCatalogsUpdated(TabBarViewHolder.this.catalogs);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 50L);

                        }

                    }
                }
            }
        }
    }

    /**
     * Closing row after the kadian rows; a click reports stats code 3 and reaches the listener
     * with view type 6.
     */
    class NoMoreViewHolder extends BaseViewHolder<ISvNewCategory> {

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(ISvNewCategory object) {
            // A new click listener is set on every bind, and getAdapterPosition is read at click
            // time, not at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener iocListener = getClickListener();
                    if (iocListener instanceof SvNewCategoryAdapter.OnItemClickListener) {
                        StatsReporter.reportClick("3", "");
                        SvNewCategoryAdapter.OnItemClickListener listener = (SvNewCategoryAdapter.OnItemClickListener) iocListener;
                        listener.onItemClick(v, getAdapterPosition(), 6);
                    }
                }
            });
        }
    }

}

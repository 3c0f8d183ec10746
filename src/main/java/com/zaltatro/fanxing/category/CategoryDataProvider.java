package com.zaltatro.fanxing.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.category.entity.CategoryEntity;
import com.zaltatro.fanxing.category.entity.CategoryItemEntity;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data behind CategoryParentAdapter: keeps the page's sections (SVCategoryParentEntity), turns
 * them into the flat list of rows the adapter shows, and gives the item sizes. Every change
 * rebuilds the rows and notifies the adapter.
 * Row order: sub-category rows (4 entries a row), daily picks, hot music MVs, same city, topic
 * banner, the recommend title and one row per recommended video. A section without data has no
 * row; the same-city row stays without location permission (it then asks for it).
 */
public class CategoryDataProvider {

    static final int TYPE_SUB_CATEGORY = 0;
    static final int TYPE_DAY_MV = 1;
    static final int TYPE_MUSIC_MV = 2;
    static final int TYPE_CITY = 3;
    static final int TYPE_TITLE = 4;
    static final int TYPE_SHORT_VIDEO = 5;
    static final int TYPE_TOPIC_PAGER = 6;

    private static final int SUB_COLUMNS = 4;

    private final RecyclerView.Adapter adapter;
    private final SVCategoryParentEntity parentEntity = new SVCategoryParentEntity();
    private final List<CategoryEntity> rows = new ArrayList<CategoryEntity>();

    private final int[] subItemSize = new int[2];
    private final int[] dayMvItemSize = new int[2];
    private final int[] musicMvItemSize = new int[2];
    private final int[] videoCoverSize = new int[2];
    private final int topicPagerHeight;

    public CategoryDataProvider(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        Context context = AppGlobal.getApplication();
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int gap = ScreenUtils.dpToPx(context, 5.0f);

        // a quarter of the width, 188:168
        subItemSize[0] = (int) (screenWidth / 4.0f);
        subItemSize[1] = (int) (subItemSize[0] * 168.0f / 188.0f);
        // three and a half cards visible, 175:234
        dayMvItemSize[0] = (int) ((screenWidth - gap * 4.0f) / 3.5f);
        dayMvItemSize[1] = (int) (dayMvItemSize[0] * 234.0f / 175.0f);
        // three and a half square covers visible
        musicMvItemSize[0] = (int) ((screenWidth - gap * 4.0f) / 3.5f);
        musicMvItemSize[1] = musicMvItemSize[0];
        // three videos a row, 237:316
        videoCoverSize[0] = (int) ((screenWidth - gap * 4.0f) / 3.0f);
        videoCoverSize[1] = (int) (videoCoverSize[0] * 316.0f / 237.0f);
        // banner 730:180 across the width less 10dp
        topicPagerHeight = (int) ((screenWidth - ScreenUtils.dpToPx(context, 10.0f)) * 180.0f / 730);
    }

    public int[] getSubItemSize() {
        return subItemSize;
    }

    public int[] getDayMvItemSize() {
        return dayMvItemSize;
    }

    public int[] getMusicMvItemSize() {
        return musicMvItemSize;
    }

    public int[] getVideoCoverSize() {
        return videoCoverSize;
    }

    public int getTopicPagerHeight() {
        return topicPagerHeight;
    }

    public SVCategoryParentEntity getParentEntity() {
        return parentEntity;
    }

    public List<CategoryEntity> getCategoryEntityList() {
        return rows;
    }

    public int getItemCount() {
        return rows.size();
    }

    /** The row at the position, null outside the list. */
    public CategoryEntity getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public int getItemViewType(int position) {
        CategoryEntity row = getItem(position);
        return row == null ? TYPE_SHORT_VIDEO : row.viewType;
    }

    public void setSubEntityList(List<SVCategorySubEntity> subEntityList) {
        parentEntity.setSubEntityList(subEntityList);
        rebuild();
    }

    public void setDayMvList(List<OpusInfo> dayMvList) {
        parentEntity.setDayMvList(dayMvList);
        rebuild();
    }

    public void setCityList(List<OpusInfo> cityList, boolean hasLocationPermission) {
        parentEntity.setCityList(hasLocationPermission ? cityList : null);
        parentEntity.setHasLocationPermission(hasLocationPermission);
        rebuild();
    }

    public void setMusicMvList(List<SVMusicMVInfoEntity> musicMvList) {
        parentEntity.setMusicMvEntityList(musicMvList);
        rebuild();
    }

    /** Replaces the recommended videos (first page). */
    public void setRecommendOpusList(List<OpusInfo> opusInfoList) {
        parentEntity.setRecommendOpusList(opusInfoList == null ? null : new ArrayList<OpusInfo>(opusInfoList));
        rebuild();
    }

    /** Appends a further page of recommended videos. */
    public void setOpusList(List<OpusInfo> opusInfoList) {
        parentEntity.addRecommendOpusList(opusInfoList);
        rebuild();
    }

    /** Drops every section. */
    public void reset() {
        parentEntity.clear();
        rebuild();
    }

    private void rebuild() {
        rows.clear();
        List<SVCategorySubEntity> subs = parentEntity.subEntityList;
        if (subs != null && !subs.isEmpty()) {
            int rowCount = (subs.size() + SUB_COLUMNS - 1) / SUB_COLUMNS;
            for (int i = 0; i < rowCount; i++) {
                rows.add(new CategoryItemEntity(TYPE_SUB_CATEGORY, i, SUB_COLUMNS));
            }
        }
        if (parentEntity.dayMvList != null && !parentEntity.dayMvList.isEmpty()) {
            rows.add(new CategoryItemEntity(TYPE_DAY_MV, 0, 1));
        }
        if (parentEntity.musicMvEntityList != null && !parentEntity.musicMvEntityList.isEmpty()) {
            rows.add(new CategoryItemEntity(TYPE_MUSIC_MV, 0, 1));
        }
        if (!parentEntity.hasLocationPermission
                || (parentEntity.cityList != null && !parentEntity.cityList.isEmpty())) {
            rows.add(new CategoryItemEntity(TYPE_CITY, 0, 1));
        }
        if (parentEntity.bannerEntities != null && !parentEntity.bannerEntities.isEmpty()) {
            rows.add(new CategoryItemEntity(TYPE_TOPIC_PAGER, 0, 1));
        }
        List<OpusInfo> recommend = parentEntity.recommendOpusList;
        if (recommend != null && !recommend.isEmpty()) {
            rows.add(new CategoryItemEntity(TYPE_TITLE, 0, 1));
            for (int i = 0; i < recommend.size(); i++) {
                rows.add(new CategoryItemEntity(TYPE_SHORT_VIDEO, i, 1));
            }
        }
        adapter.notifyDataSetChanged();
    }
}

package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All data of the category page, one list per section: sub categories, daily picks, hot music
 * MVs, same-city videos (with whether location may be used), topic banners and recommended videos.
 */
public class SVCategoryParentEntity implements AreaInfo {

    public List<SVCategorySubEntity> subEntityList;
    public List<OpusInfo> dayMvList;
    public List<SVMusicMVInfoEntity> musicMvEntityList;
    public List<OpusInfo> cityList;
    public boolean hasLocationPermission;
    public List<TopicBannerEntity> bannerEntities;
    public List<OpusInfo> recommendOpusList;

    public void setSubEntityList(List<SVCategorySubEntity> subEntityList) {
        this.subEntityList = subEntityList;
    }

    public void setDayMvList(List<OpusInfo> dayMvList) {
        this.dayMvList = dayMvList;
    }

    public void setMusicMvEntityList(List<SVMusicMVInfoEntity> musicMvEntityList) {
        this.musicMvEntityList = musicMvEntityList;
    }

    public void setCityList(List<OpusInfo> cityList) {
        this.cityList = cityList;
    }

    public void setHasLocationPermission(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    public void setBannerEntities(List<TopicBannerEntity> bannerEntities) {
        this.bannerEntities = bannerEntities;
    }

    public void setRecommendOpusList(List<OpusInfo> recommendOpusList) {
        this.recommendOpusList = recommendOpusList;
    }

    /**
     * Appends a further page of recommended videos (a null or empty page changes nothing).
     */
    public void addRecommendOpusList(List<OpusInfo> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        if (recommendOpusList == null) {
            recommendOpusList = new ArrayList<OpusInfo>();
        }
        recommendOpusList.addAll(more);
    }

    /**
     * Takes every section of the other entity (the lists themselves, not copies).
     */
    public void updateAllData(SVCategoryParentEntity other) {
        if (other == null) {
            return;
        }
        subEntityList = other.subEntityList;
        dayMvList = other.dayMvList;
        musicMvEntityList = other.musicMvEntityList;
        cityList = other.cityList;
        hasLocationPermission = other.hasLocationPermission;
        bannerEntities = other.bannerEntities;
        recommendOpusList = other.recommendOpusList;
    }

    /** Empties every section. */
    public void clear() {
        subEntityList = null;
        dayMvList = null;
        musicMvEntityList = null;
        cityList = null;
        hasLocationPermission = false;
        bannerEntities = null;
        recommendOpusList = null;
    }

    private static final int SUB_COLUMNS = 4;

    private static List<CategoryItem> createDatas(String dataType, int first, int count, int columnCount) {
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        for (int i = 0; i < count; i++) {
            items.add(new CategoryItem(dataType, first + i, columnCount));
        }
        return items;
    }

    /** One row per four sub categories. */
    public static List<CategoryItem> createSubCategoryDatas(int size) {
        return createDatas("DATA_TYPE_SUB_CATEGORY", 0, (size + SUB_COLUMNS - 1) / SUB_COLUMNS, SUB_COLUMNS);
    }

    /** One row for the whole daily picks list (none when it is empty); the same for the next three. */
    public static List<CategoryItem> createDayMvDatas(int size) {
        return createDatas("DATA_TYPE_DAY_MV", 0, size > 0 ? 1 : 0, 1);
    }

    public static List<CategoryItem> createMusicMvDatas(int size) {
        return createDatas("DATA_TYPE_MUSIC_MV", 0, size > 0 ? 1 : 0, 1);
    }

    public static List<CategoryItem> createCityDatas(int size) {
        return createDatas("DATA_TYPE_CITY", 0, size > 0 ? 1 : 0, 1);
    }

    public static List<CategoryItem> createTopicDatas(int size) {
        return createDatas("DATA_TYPE_TOPIC", 0, size > 0 ? 1 : 0, 1);
    }

    /** The recommend title and one row per recommended video (nothing when there is none). */
    public static List<CategoryItem> createRecommendDatas(int size) {
        List<CategoryItem> items = createDatas("DATA_TYPE_TITLE", 0, size > 0 ? 1 : 0, 1);
        items.addAll(createAddRecommendDatas(0, size));
        return items;
    }

    /** Rows for a further page of recommended videos, numbered on from initCount. */
    public static List<CategoryItem> createAddRecommendDatas(int initCount, int size) {
        return createDatas("DATA_TYPE_NORMAL_MV", initCount, size, 1);
    }

    private static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * The rows of the whole page in the order of the sections above, so the recommended videos come
     * last and a further page of them goes on at the end. Without location permission the same-city
     * row stays (it asks for the permission).
     */
    public static List<CategoryItem> validData(SVCategoryParentEntity entity) {
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        items.addAll(createSubCategoryDatas(sizeOf(entity.subEntityList)));
        items.addAll(createDayMvDatas(sizeOf(entity.dayMvList)));
        items.addAll(createMusicMvDatas(sizeOf(entity.musicMvEntityList)));
        items.addAll(createCityDatas(entity.hasLocationPermission ? sizeOf(entity.cityList) : 1));
        items.addAll(createTopicDatas(sizeOf(entity.bannerEntities)));
        items.addAll(createRecommendDatas(sizeOf(entity.recommendOpusList)));
        return items;
    }
}

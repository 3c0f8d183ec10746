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
}

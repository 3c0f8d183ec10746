package com.zaltatro.shortvideoapp.module.player.service;

import com.zaltatro.shortvideoapp.common.presenter.Service;
import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State of one video feed, shared through the facade by the pager, the player pages and their
 * delegates: the list of videos and the current one, where the list comes from (source code and
 * its request arguments) and how far it has been paged, plus per-page caches.
 */
public interface PlayerCacheService extends Service {

    // ---- list ----
    ArrayList<OpusInfo> getItems();

    ArrayList<OpusInfo> getVideoList();

    ArrayList<OpusInfo> getOpusList();

    boolean hasVideoList();

    /** Replaces the list when clear is true, else appends. */
    void setItems(List<OpusInfo> items, boolean clear);

    void updateVideoList(List<OpusInfo> items, boolean clear);

    OpusInfo getOpusInfo(int index);

    void updateOpusInfo(int index, OpusInfo opusInfo);

    void removeOpus(String videoId);

    void addExcludedOpus(OpusInfo opusInfo);

    List<OpusInfo> getExcludedOpusList();

    // ---- current item ----
    int getPosition();

    void setPosition(int position);

    int getCurrentIndex();

    void setCurrentIndex(int index);

    int getCurrentPosition();

    OpusInfo getCurrentOpus();

    OpusInfo getCurrentInfo();

    String getCurrentOpusId();

    String getCurrentVideoId();

    String getVideoId();

    int getStartPosition();

    void setStartPosition(int position);

    int getBrowseDepth();

    void setBrowseDepth(int depth);

    // ---- source ----
    int getFrom();

    void setFrom(int from);

    int getFromType();

    int getStatus();

    int getPageType();

    int getStatisticsFrom();

    void setStatisticsFrom(int statisticsFrom);

    int getSource();

    int getSourceType();

    int getSourceId();

    String getProvinceCode();

    void setProvinceCode(String provinceCode);

    String getCityCode();

    void setCityCode(String cityCode);

    double getLongitude();

    void setLon(double lon);

    double getLatitude();

    void setLat(double lat);

    int getUserId();

    void setUserId(int userId);

    String getTopicId();

    void setTopicId(String topicId);

    String getAudioId();

    void setAudioId(String audioId);

    String getUserAudioId();

    void setUserAudioId(String userAudioId);

    String getAlbumAudioId();

    void setAlbumAudioId(String albumAudioId);

    int getAudioSortType();

    void setAudioSortType(int type);

    int getMatchType();

    void setMatchType(int matchType);

    int getAudioType();

    int getBanzou();

    void setBanzou(int banzou);

    int getCollectionSource();

    void setCollectionSource(int source);

    int getCid();

    void setCategoryId(int cid);

    String getKeyword();

    void setKeyword(String keyword);

    void setCommentId(String commentId);

    void setCanUnlike(boolean canUnlike);

    boolean isCancelLikeEnabled();

    Map getRequestParams();

    void setRequestParams(Map params);

    String getRequestUrl();

    void setRequestUrl(String url);

    String getRequestType();

    void setRequestType(String type);

    boolean isLoadHotList();

    void setLoadHotList(boolean loadHotList);

    void setStartTime(long time);

    // ---- paging ----
    int getPage();

    void setPage(int page);

    int getPageIndex();

    void setPageIndex(int pageIndex);

    boolean hasNextPage();

    void setHasNextPage(boolean hasNextPage);

    boolean canLoad();

    boolean isLoading();

    void setLoading(boolean loading);

    boolean isRequestHotList();

    void setRequestHotList(boolean requestHotList);

    boolean shouldShowHint();

    // ---- player mode ----
    void setLoadFlag(boolean fromIntent);

    boolean isSinglePlayer();

    boolean isIndependentPlay();

    void setAutoStart(boolean autoStart);

    boolean isAutoStart();

    void setMusicStyleMode(boolean musicStyleMode);

    boolean isPlaybackBlocked();

    boolean isLandscape();

    boolean supportsLove();

    void setCostarEnable(boolean enable);

    void setCostarEnabled(boolean enable);

    boolean isCostarEnabled();

    void markFollowed();

    // ---- per page ----
    CommentDataManager getCommentManager(int pageIndex);

    void setCommentDataManager(int pageIndex, CommentDataManager manager);

    SVPendantResult getPendant(int pageIndex);

    void setPendant(int pageIndex, SVPendantResult pendant);

    void releasePage(int pageIndex);

    Map<String, String> getShareLinkCache();

    Map<String, String> getShortUrlMap();

    void onExit();

    void release();
}

package com.zaltatro.shortvideoapp.module.player.service;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.player.data.CommentDataManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The feed state a facade host registers (MainFrameActivity for the home feed, PlayerActivity for
 * a single player). Source code 100 is the recommend feed; the other codes name the list a single
 * player was opened from (see OpusListLoader).
 */
public class PlayerCacheServiceImpl implements PlayerCacheService {

    private final ArrayList<OpusInfo> items = new ArrayList<>();
    private final List<OpusInfo> excluded = new ArrayList<>();
    private final Map<Integer, CommentDataManager> commentManagers = new HashMap<>();
    private final Map<Integer, SVPendantResult> pendants = new HashMap<>();
    private final Map<String, String> shareLinks = new HashMap<>();

    private int position;
    private int startPosition;
    private int browseDepth;

    private int from = 100;
    private int statisticsFrom = 1;
    private String provinceCode;
    private String cityCode;
    private double lon;
    private double lat;
    private int userId;
    private String topicId;
    private String audioId;
    private String userAudioId;
    private String albumAudioId;
    private int audioSortType;
    private int matchType;
    private int banzou;
    private int collectionSource;
    private int cid;
    private String keyword;
    private String commentId;
    private boolean canUnlike;
    private Map requestParams = new HashMap();
    private String requestUrl;
    private String requestType;
    private boolean loadHotList;
    private long startTime;

    private int page = 1;
    private boolean hasNextPage = true;
    private boolean loading;
    private boolean requestHotList;

    private boolean fromIntent;
    private boolean autoStart;
    private boolean musicStyleMode;
    private boolean costarEnabled;

    // ---- list ----

    @Override
    public ArrayList<OpusInfo> getItems() {
        return items;
    }

    @Override
    public ArrayList<OpusInfo> getVideoList() {
        return items;
    }

    @Override
    public ArrayList<OpusInfo> getOpusList() {
        return items;
    }

    @Override
    public boolean hasVideoList() {
        return !items.isEmpty();
    }

    @Override
    public void setItems(List<OpusInfo> list, boolean clear) {
        updateVideoList(list, clear);
    }

    @Override
    public void updateVideoList(List<OpusInfo> list, boolean clear) {
        if (clear) {
            items.clear();
            position = 0;
        }
        if (list != null) {
            for (OpusInfo opusInfo : list) {
                if (opusInfo != null) {
                    items.add(opusInfo);
                }
            }
        }
    }

    @Override
    public OpusInfo getOpusInfo(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public void updateOpusInfo(int index, OpusInfo opusInfo) {
        if (opusInfo == null || index < 0 || index >= items.size()) {
            return;
        }
        OpusInfo old = items.get(index);
        if (old != null) {
            old.updateInfo(opusInfo);
        } else {
            items.set(index, opusInfo);
        }
    }

    @Override
    public void removeOpus(String videoId) {
        Iterator<OpusInfo> it = items.iterator();
        int index = 0;
        while (it.hasNext()) {
            OpusInfo opusInfo = it.next();
            if (opusInfo != null && TextUtils.equals(opusInfo.id, videoId)) {
                it.remove();
                if (index < position) {
                    position--;
                }
                break;
            }
            index++;
        }
        if (position >= items.size()) {
            position = Math.max(items.size() - 1, 0);
        }
    }

    @Override
    public void addExcludedOpus(OpusInfo opusInfo) {
        if (opusInfo != null && !excluded.contains(opusInfo)) {
            excluded.add(opusInfo);
        }
    }

    @Override
    public List<OpusInfo> getExcludedOpusList() {
        return excluded;
    }

    // ---- current item ----

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCurrentIndex() {
        return position;
    }

    @Override
    public void setCurrentIndex(int index) {
        this.position = index;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public OpusInfo getCurrentOpus() {
        return getOpusInfo(position);
    }

    @Override
    public OpusInfo getCurrentInfo() {
        return getCurrentOpus();
    }

    @Override
    public String getCurrentOpusId() {
        OpusInfo opusInfo = getCurrentOpus();
        return opusInfo != null && opusInfo.id != null ? opusInfo.id : "";
    }

    @Override
    public String getCurrentVideoId() {
        return getCurrentOpusId();
    }

    @Override
    public String getVideoId() {
        return getCurrentOpusId();
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    @Override
    public int getBrowseDepth() {
        return browseDepth;
    }

    @Override
    public void setBrowseDepth(int depth) {
        this.browseDepth = depth;
    }

    // ---- source ----

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getFromType() {
        return from;
    }

    @Override
    public int getStatus() {
        return from;
    }

    @Override
    public int getPageType() {
        return from;
    }

    @Override
    public int getStatisticsFrom() {
        return statisticsFrom;
    }

    @Override
    public void setStatisticsFrom(int statisticsFrom) {
        this.statisticsFrom = statisticsFrom;
    }

    @Override
    public int getSource() {
        return statisticsFrom;
    }

    @Override
    public int getSourceType() {
        return statisticsFrom;
    }

    @Override
    public int getSourceId() {
        return statisticsFrom;
    }

    @Override
    public String getProvinceCode() {
        return provinceCode;
    }

    @Override
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public double getLongitude() {
        return lon;
    }

    @Override
    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getTopicId() {
        return topicId;
    }

    @Override
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String getAudioId() {
        return audioId;
    }

    @Override
    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    @Override
    public String getUserAudioId() {
        return userAudioId;
    }

    @Override
    public void setUserAudioId(String userAudioId) {
        this.userAudioId = userAudioId;
    }

    @Override
    public String getAlbumAudioId() {
        return albumAudioId;
    }

    @Override
    public void setAlbumAudioId(String albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    @Override
    public int getAudioSortType() {
        return audioSortType;
    }

    @Override
    public void setAudioSortType(int type) {
        this.audioSortType = type;
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    @Override
    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    /** The song page passes its match type: 1 for a song, else a user's own sound. */
    @Override
    public int getAudioType() {
        return matchType;
    }

    @Override
    public int getBanzou() {
        return banzou;
    }

    @Override
    public void setBanzou(int banzou) {
        this.banzou = banzou;
    }

    @Override
    public int getCollectionSource() {
        return collectionSource;
    }

    @Override
    public void setCollectionSource(int source) {
        this.collectionSource = source;
    }

    @Override
    public int getCid() {
        return cid;
    }

    @Override
    public void setCategoryId(int cid) {
        this.cid = cid;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A comment to open: the current video shows its comments with that comment first.
     */
    @Override
    public void setCommentId(String commentId) {
        this.commentId = commentId;
        OpusInfo opusInfo = getCurrentOpus();
        if (opusInfo != null && !TextUtils.isEmpty(commentId)) {
            opusInfo.topCommentId = commentId;
            opusInfo.isShowComment = true;
        }
    }

    @Override
    public void setCanUnlike(boolean canUnlike) {
        this.canUnlike = canUnlike;
    }

    @Override
    public boolean isCancelLikeEnabled() {
        return canUnlike;
    }

    @Override
    public Map getRequestParams() {
        return requestParams;
    }

    @Override
    public void setRequestParams(Map params) {
        this.requestParams = params != null ? params : new HashMap();
    }

    @Override
    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    public void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    @Override
    public void setRequestType(String type) {
        this.requestType = type;
    }

    @Override
    public boolean isLoadHotList() {
        return loadHotList;
    }

    @Override
    public void setLoadHotList(boolean loadHotList) {
        this.loadHotList = loadHotList;
    }

    @Override
    public void setStartTime(long time) {
        this.startTime = time;
    }

    // ---- paging ----

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPageIndex() {
        return page;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.page = pageIndex;
    }

    @Override
    public boolean hasNextPage() {
        return hasNextPage;
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    @Override
    public boolean canLoad() {
        return hasNextPage || requestHotList;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isRequestHotList() {
        return requestHotList;
    }

    @Override
    public void setRequestHotList(boolean requestHotList) {
        this.requestHotList = requestHotList;
    }

    /** The end-of-list hint is due once a list was shown and no further page exists. */
    @Override
    public boolean shouldShowHint() {
        return !hasNextPage && !items.isEmpty();
    }

    // ---- player mode ----

    /** True when the list and its source came from the intent of a single player screen. */
    @Override
    public void setLoadFlag(boolean fromIntent) {
        this.fromIntent = fromIntent;
    }

    @Override
    public boolean isSinglePlayer() {
        return fromIntent;
    }

    @Override
    public boolean isIndependentPlay() {
        return fromIntent;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public boolean isAutoStart() {
        return autoStart;
    }

    @Override
    public void setMusicStyleMode(boolean musicStyleMode) {
        this.musicStyleMode = musicStyleMode;
    }

    /** While the music-style overlay plays the song, the video player stays paused. */
    @Override
    public boolean isPlaybackBlocked() {
        return musicStyleMode;
    }

    @Override
    public boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The quick "love" reply is offered in the home feed only. */
    @Override
    public boolean supportsLove() {
        return !fromIntent;
    }

    @Override
    public void setCostarEnable(boolean enable) {
        this.costarEnabled = enable;
    }

    @Override
    public void setCostarEnabled(boolean enable) {
        this.costarEnabled = enable;
    }

    @Override
    public boolean isCostarEnabled() {
        return costarEnabled;
    }

    @Override
    public void markFollowed() {
        OpusInfo current = getCurrentOpus();
        if (current == null) {
            return;
        }
        // Every video of the same author now shows the author as followed.
        for (OpusInfo opusInfo : items) {
            if (opusInfo != null && opusInfo.kugou_id == current.kugou_id) {
                opusInfo.setFollowState(1);
            }
        }
    }

    // ---- per page ----

    @Override
    public CommentDataManager getCommentManager(int pageIndex) {
        CommentDataManager manager = commentManagers.get(pageIndex);
        if (manager == null) {
            manager = new CommentDataManager();
            commentManagers.put(pageIndex, manager);
        }
        return manager;
    }

    @Override
    public void setCommentDataManager(int pageIndex, CommentDataManager manager) {
        commentManagers.put(pageIndex, manager);
    }

    @Override
    public SVPendantResult getPendant(int pageIndex) {
        return pendants.get(pageIndex);
    }

    @Override
    public void setPendant(int pageIndex, SVPendantResult pendant) {
        pendants.put(pageIndex, pendant);
    }

    @Override
    public void releasePage(int pageIndex) {
        commentManagers.remove(pageIndex);
        pendants.remove(pageIndex);
    }

    @Override
    public Map<String, String> getShareLinkCache() {
        return shareLinks;
    }

    @Override
    public Map<String, String> getShortUrlMap() {
        return shareLinks;
    }

    /** Leaving the player: nothing more loads and playback must not start again. */
    @Override
    public void onExit() {
        autoStart = false;
        loading = false;
        hasNextPage = false;
    }

    @Override
    public void release() {
        items.clear();
        excluded.clear();
        commentManagers.clear();
        pendants.clear();
        shareLinks.clear();
        position = 0;
    }
}

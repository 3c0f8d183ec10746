package com.zaltatro.svmontage.module.player.bunchstore;

import com.zaltatro.shortvideoapp.common.presenter.Service;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the bunch list, the current position and the paging flags for one player screen. The
 * activity gets it from its presenter with getService(BunchVideoStore.class).
 */
public interface BunchVideoStore extends Service {
    void setSourceFrom(int sourceFrom);

    int getSourceFrom();

    void setStatisticFrom(int statisticFrom);

    int getStatisticFrom();

    void setHasNextPage(boolean hasNextPage);

    boolean hasNextPage();

    ArrayList<BunchVideo> getBunchVideos();

    /**
     * When replace is true the list is cleared first, otherwise datas is appended. A null datas
     * adds nothing, but a replace with null still clears.
     */
    void setBunchVideos(List<BunchVideo> datas, boolean replace);

    void insertBunchVideo(BunchVideo result, int index);

    void setLocked(boolean locked);

    boolean isLocked();

    int getCurrentIndex();

    void setCurrentIndex(int currentIndex);

    int getBunchCount();

    int getTotalDuration(int pageIndex);

    /**
     * Returns the index of the segment playing at progress on the given page, or -1.
     */
    int findSegmentIndex(int pageIndex, int progress);

    int getRemainingDuration(int pageIndex, int segmentIndex, int progress);

    BunchVideo getBunchVideo(int pageIndex);

    boolean isPlayable();

    boolean isLoadingData();

    void setLoadingData(boolean isLoadingData);

    void removeCurrentBunch();

    HashMap<String, String> getExtraParams();

    OpusInfo getSegment(int curSegmentIndex);

    void setRequestPageIndex(int requestPageIndex);

    int getRequestPageIndex();

    void setUserId(int userId);

    int getUserId();

    void replaceBunchVideo(BunchVideo result, int fragmentIndex);

    void setAudioId(String audioId);

    String getAudioId();

    void setUserAudioId(String audioId);

    void removeBunchVideo(String delBunchId);

    void updateSegmentInfo(int curFramentIndex, int segmentIndex, OpusInfo result);

    void setAlbumAudioId(String albumAudioId);

    String getAlbumAudioId();

    /** Same as getCurrentIndex: the page being played. */
    default int getCurrentPlayIndex() {
        return getCurrentIndex();
    }

    /** Same as findSegmentIndex: the segment of the page that holds the position (ms), or -1. */
    default int getSegmentIndex(int pageIndex, int progress) {
        return findSegmentIndex(pageIndex, progress);
    }

    /** The position (ms) inside the segment, as getRemainingDuration. */
    default int getSegmentSeekPosition(int pageIndex, int segmentIndex, int progress) {
        return getRemainingDuration(pageIndex, segmentIndex, progress);
    }

    /** A single-player (locked) list is shown full screen, without the home tab bar. */
    default boolean isFullScreenMode() {
        return isLocked();
    }

    /** Same as getStatisticFrom: the statistics source id of this list. */
    default int getStatisticsId() {
        return getStatisticFrom();
    }

    /** Short share urls already fetched, by long video id. */
    HashMap<String, String> getShortUrlMap();
}

/*
 * Keeps the in-memory state of one list of bunch videos for the player: the ordered list, the page
 * being played, paging flags and several ids and sources. Each BunchVideo holds an ordered list of
 * OpusInfo segments, and the duration methods treat a page as those segments played back to back,
 * turning a position in the whole page into a segment index and an offset inside it. Most
 * index-taking methods check bounds and return 0, -1 or null, or do nothing, when out of range.
 * getRemainingDuration and insertBunchVideo do not check and rely on the caller passing a valid
 * index.
 */
package com.zaltatro.svmontage.module.player.bunchstore;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 串视频 数据 存储
 */

public class BunchVideoStoreImpl implements BunchVideoStore {

    private int statisticFrom;
    /**
     * -1 until setSourceFrom is called; hasNextPage starts true so the first load is allowed.
     */
    private int sourceFrom = -1;
    private boolean hasNextPage = true;
    private ArrayList<BunchVideo> bunchVideos = new ArrayList<>();
    private boolean locked;
    /**
     * Starts at 0, so getStatisticFrom and getSegment look at the first page until setCurrentIndex
     * is called.
     */
    private int currentIndex;
    private boolean loadingDataFlag;
    private int requestPageIndex;
    private int userId;
    private String audioId;
    private String userAudioId;
    private String albumAudioId;

    public BunchVideoStoreImpl() {

    }

    @Override
    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    @Override
    public int getSourceFrom() {
        return sourceFrom;
    }

    @Override
    public void setStatisticFrom(int statisticFrom) {
        this.statisticFrom = statisticFrom;
    }

    @Override
    public int getStatisticFrom() {
        // A per-video statisticFrom of 0 or more wins over the store value. For example, with
        // currentIndex 2 and that video's statisticFrom 5 the result is 5; if it is -1, or the
        // index is out of range, the store field is returned.
        if (currentIndex > -1 && currentIndex < bunchVideos.size() && bunchVideos.get(currentIndex) != null && bunchVideos.get(currentIndex) instanceof BunchVideo) {
            BunchVideo curBunchVideo = bunchVideos.get(currentIndex);
            if (curBunchVideo.statisticFrom >= 0) {

                return bunchVideos.get(currentIndex).statisticFrom;
            }
        }
        return statisticFrom;
    }

    @Override
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    @Override
    public boolean hasNextPage() {
        return hasNextPage;
    }

    @Override
    public ArrayList<BunchVideo> getBunchVideos() {
        // Returns the backing list itself, so changes made by callers change the store's contents.
        return bunchVideos;
    }

    @Override
    public void setBunchVideos(List<BunchVideo> datas, boolean replace) {
        // With replace true and datas null the list ends up empty; with replace false a null list
        // leaves it unchanged.
        if (replace) {
            bunchVideos.clear();
        }
        if (datas != null) {
            bunchVideos.addAll(datas);
        }
    }

    @Override
    public void insertBunchVideo(BunchVideo result, int index) {
        // ArrayList.add throws IndexOutOfBoundsException unless 0 <= index <= size.
        bunchVideos.add(index, result);
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getBunchCount() {
        return bunchVideos.size();
    }

    @Override
    public int getTotalDuration(int pageIndex) {
        int duration = 0;
        // Returns 0 for an empty list, an out-of-range page or a page with no segments.
        if (ListUtils.isEmpty(bunchVideos)) {
            return duration;
        }

        if (pageIndex > -1 && pageIndex < bunchVideos.size()) {
            BunchVideo bunchVideo = bunchVideos.get(pageIndex);
            if (!ListUtils.isEmpty(bunchVideo.shortVideoList)) {
                for (OpusInfo segment : bunchVideo.shortVideoList) {
                    duration += segment.getSegmentDuration();
                }
            }
        }
        return duration;
    }

    @Override
    public int findSegmentIndex(int pageIndex, int progress) {
        int durationSum = 0;
        if (pageIndex > -1 && pageIndex < bunchVideos.size()) {
            BunchVideo bunchVideo = bunchVideos.get(pageIndex);
            if (bunchVideo.shortVideoList == null) {
                return -1;
            }

            // Returns the first segment whose cumulative end is strictly past progress. With
            // durations 3000, 4000, 2000, progress 5000 gives 1 (3000, then 7000 > 5000), and
            // progress 3000 also gives 1. Progress 9000 or more gives -1.
            for (int i = 0; i < bunchVideo.shortVideoList.size(); ++i) {
                OpusInfo segment = bunchVideo.shortVideoList.get(i);
                durationSum += segment.getSegmentDuration();
                if (durationSum > progress) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getRemainingDuration(int pageIndex, int segmentIndex, int progress) {
        // No bounds check: pageIndex must be valid and the page's segment list non-null, or this
        // throws.
        BunchVideo bunchVideo = bunchVideos.get(pageIndex);
        int durationSum = 0;
        // Despite the name, the result is the offset inside the segment: progress minus the
        // durations of the segments before it. With durations 3000, 4000 and progress 5000,
        // segment 1 gives 5000 - 3000 = 2000.
        for (int i = 0; i < bunchVideo.shortVideoList.size() && i < segmentIndex; ++i) {
            OpusInfo segment = bunchVideo.shortVideoList.get(i);
            durationSum += segment.getSegmentDuration();
        }
        return progress - durationSum;
    }

    @Override
    public BunchVideo getBunchVideo(int pageIndex) {
        if (pageIndex > -1 && pageIndex < bunchVideos.size()) {
            return bunchVideos.get(pageIndex);
        }
        return null;
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isLoadingData() {
        return loadingDataFlag;
    }

    @Override
    public void setLoadingData(boolean isLoadingData) {
        loadingDataFlag = isLoadingData;
    }

    @Override
    public void removeCurrentBunch() {
        if (currentIndex < 0 || bunchVideos == null || bunchVideos.size() <= currentIndex) {
            return;
        }

        // After removal the next video slides into currentIndex, so the index is kept. It only
        // moves back when the removed video was the last one; for example, size 3 with index 2
        // becomes size 2 with index 1. An emptied list leaves it at 0.
        bunchVideos.remove(currentIndex);
        if (currentIndex >= bunchVideos.size()) {
            currentIndex = bunchVideos.size() - 1;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
    }

    /**
     * Final, so the same map lives for the whole store; getShortUrlMap hands out that instance for
     * callers to fill and read.
     */
    private final HashMap<String, String> shortUrlMap = new HashMap<>();

    @Override
    public HashMap<String, String> getShortUrlMap() {
        return shortUrlMap;
    }

    @Override
    public HashMap<String, String> getExtraParams() {
        // Always null, so callers must handle a null map.
        return null;
    }

    @Override
    public OpusInfo getSegment(int segmentIndex) {
        // Reads from the current page, not from a page passed in; returns null when the page or
        // segment index is out of range.
        if (currentIndex > -1 && currentIndex < bunchVideos.size()) {
            BunchVideo bunchVideo = bunchVideos.get(currentIndex);
            if (bunchVideo != null && bunchVideo.shortVideoList != null && segmentIndex > -1 && segmentIndex < bunchVideo.shortVideoList.size()) {
                return bunchVideo.shortVideoList.get(segmentIndex);
            }
        }
        return null;
    }

    @Override
    public int getRequestPageIndex() {
        return requestPageIndex;
    }

    @Override
    public void setRequestPageIndex(int requestPageIndex) {
        this.requestPageIndex = requestPageIndex;
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void replaceBunchVideo(BunchVideo result, int fragmentIndex) {
        // Out-of-range indexes are ignored without error.
        if (fragmentIndex > -1 && fragmentIndex < bunchVideos.size()) {
            bunchVideos.set(fragmentIndex, result);
        }
    }

    @Override
    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    @Override
    public String getAudioId() {
        return audioId;
    }

    @Override
    public void setUserAudioId(String audioId) {
        this.userAudioId = audioId;
    }

    @Override
    public void removeBunchVideo(String delBunchId) {
        //Iterator集合可以使用remove删除，但是List如果使用List自带的remove会报错
        Iterator<BunchVideo> it = bunchVideos.iterator();
        while (it.hasNext()) {
            BunchVideo bunchVideo = it.next();
            // Only the first video with a matching longVideoId is removed.
            if(bunchVideo.longVideoId.equals(delBunchId)){
                it.remove();
                break;
            }
        }
    }

    @Override
    public void updateSegmentInfo(int curFramentIndex, int segmentIndex, OpusInfo result) {
        if (curFramentIndex > -1 && curFramentIndex < bunchVideos.size()) {
            BunchVideo bunchVideo = bunchVideos.get(curFramentIndex);
            if (bunchVideo != null && bunchVideo.shortVideoList != null && segmentIndex > -1 && segmentIndex < bunchVideo.shortVideoList.size()) {
                OpusInfo resultInfo = bunchVideo.shortVideoList.get(segmentIndex);
                // 开始设置新数据
                if (resultInfo != null) {
                    // Merges the new data into the existing OpusInfo instead of replacing it, so
                    // references already held to that segment see the update. It then marks the
                    // segment as filled.
                    resultInfo.updateInfo(result);
                    resultInfo.segmentInfoValid = true;
                }
            }
        }
    }

    @Override
    public void setAlbumAudioId(String albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    @Override
    public String getAlbumAudioId() {
        return albumAudioId;
    }

}

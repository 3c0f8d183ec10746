package com.zaltatro.shortvideoapp.module.player.preload;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.PlayUrlEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import android.text.TextUtils;

/**
 * Preloading of the feed: the pager tells it the list and the current position; once the current
 * video is cached, the next video's address is announced (PlayUrlEvent) so its page prepares its
 * player before the user swipes to it. Each next video is announced once.
 */
public class PlayerStatsManager {

    private static final PlayerStatsManager INSTANCE = new PlayerStatsManager();

    private final List<OpusInfo> videoList = new ArrayList<OpusInfo>();
    private int currentPosition = -1;
    private String lastPreloadedUrl;

    public static PlayerStatsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        videoList.clear();
        currentPosition = -1;
        lastPreloadedUrl = null;
    }

    public synchronized void setVideoList(List<OpusInfo> list) {
        videoList.clear();
        if (list != null) {
            videoList.addAll(list);
        }
    }

    public synchronized void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /** The video on screen is cached: start on the next one. */
    public void onCurrentVideoCached() {
        String nextUrl = null;
        synchronized (this) {
            int next = currentPosition + 1;
            if (currentPosition >= 0 && next < videoList.size()) {
                OpusInfo opusInfo = videoList.get(next);
                if (opusInfo != null) {
                    nextUrl = opusInfo.getPlayUrl();
                }
            }
            if (TextUtils.isEmpty(nextUrl) || nextUrl.equals(lastPreloadedUrl)) {
                return;
            }
            lastPreloadedUrl = nextUrl;
        }
        EventBus.getDefault().post(new PlayUrlEvent(nextUrl));
    }
}

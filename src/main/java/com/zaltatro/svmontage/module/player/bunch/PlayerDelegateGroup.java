/*
 * Fans every BunchVideoView callback out to each registered delegate, in the order the delegates
 * were added, so one object can act as the view while several business delegates each handle
 * lifecycle, player-state and page events. Null delegates are dropped at registration, and the
 * list is only ever appended to here. Back presses are the one call with a result: delegates are
 * asked in turn, and the first that consumes the press ends the loop.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.content.Intent;
import android.view.View;

import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类的目的是把所有View的接口的实现分发到业务代理中去
 */
public class PlayerDelegateGroup implements BunchVideoView {
    /**
     * Registration order is call order for every broadcast. A delegate added twice is called
     * twice, because nothing checks for duplicates. Subclasses can reach the list directly because
     * it is protected.
     */
    protected List<BunchVideoView> delegates = new ArrayList<>();

    /**
     * 添加实现了BunchVideoView接口的Delegate，为null时忽略
     */
    public void addDelegate(BunchVideoView delegate) {
        if (null != delegate) {
            delegates.add(delegate);
        }
    }
    @Override
    public void onPause() {
        for (BunchVideoView delegate : delegates) {
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        for (BunchVideoView delegate : delegates) {
            delegate.onResume();
        }
    }

    @Override
    public void onStop() {
        for (BunchVideoView delegate : delegates) {
            delegate.onStop();
        }
    }

    @Override
    public void onStart() {
        for (BunchVideoView delegate : delegates) {
            delegate.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (BunchVideoView delegate : delegates) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onRecycle() {
        for (BunchVideoView delegate : delegates) {
            delegate.onRecycle();
        }
    }

    @Override
    public void onViewReady(View rootView) {
        // Every delegate receives the same root view, so each one must look up its own child views
        // inside it.
        for (BunchVideoView delegate : delegates) {
            delegate.onViewReady(rootView);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {

    }

    @Override
    public void onTrimMemory(int level) {
        for (BunchVideoView delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        for (BunchVideoView delegate : delegates) {
            delegate.onStatusChanged(status);
        }
    }

    @Override
    public void onPlayerReset() {
        for (BunchVideoView delegate : delegates) {
            delegate.onPlayerReset();
        }
    }

    @Override
    public void updateView(BunchVideo video,boolean isPlay) {
        // Each delegate gets the same video object and play flag, one after another, in list
        // order.
        for (BunchVideoView delegate : delegates) {
            delegate.updateView(video,isPlay);
        }
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isPlayed) {
        for (BunchVideoView delegate : delegates) {
            delegate.onUserVisibleHintChanged(isVisibleToUser, isPlayed);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnection) {
        for (BunchVideoView delegate : delegates) {
            delegate.onConnectionChanged(isConnection);
        }
    }

    @Override
    public void onPagePause() {
        for (BunchVideoView delegate : delegates) {
            delegate.onPagePause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BunchVideoView delegate : delegates) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPlayStateChanged(int playerState) {
        for (BunchVideoView delegate : delegates) {
            delegate.onPlayStateChanged(playerState);
        }
    }

    @Override
    public void onPlayIndexChanged(int segmentIndex) {
        for (BunchVideoView delegate : delegates) {
            delegate.onPlayIndexChanged(segmentIndex);
        }
    }

    @Override
    public boolean onBackPressed() {
        for (BunchVideoView delegate : delegates) {
            // Once a delegate returns true, the delegates after it are not asked. For example,
            // with three delegates where the second consumes the press, the third is never called.
            // With no delegates, or none consuming, false is returned so the caller handles back
            // itself.
            if(delegate.onBackPressed()){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getId() {
        // The id is this group's own hash code, so it identifies the group instance and not any of
        // its delegates.
        return hashCode();
    }

    @Override
    public void onPlayError(int what) {
        for (BunchVideoView delegate : delegates) {
            delegate.onPlayError(what);
        }
    }

    @Override
    public void onSegmentSeek(int segmentIndex, int from, int to) {
        for (BunchVideoView delegate : delegates) {
            delegate.onSegmentSeek(segmentIndex, from, to);
        }
    }
}

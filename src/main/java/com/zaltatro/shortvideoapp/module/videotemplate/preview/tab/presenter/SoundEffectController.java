/*
 * Tracks the selected pager page and, after a 400 ms delay on the main thread, gives it the beat
 * to show. play stops and deselects the previous page, selects the new one and reposts the delayed
 * task, so quick calls in a row deliver only the last beat. onResume and onPause are forwarded to
 * the current page, and release cancels the pending task, releases the page and frees the
 * downloader.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.VideoTemplateCache;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.VideoTemplateContract;

import java.util.LinkedList;
import java.util.List;

public class SoundEffectController implements VideoTemplateContract.PlayPresenter {
    private final Context context;
    private SvVideoTemplateDelegate delegate;

    /**
     * Copied from VideoTemplateCache.beatEntities once at construction; later changes to the cache
     * are not seen.
     */
    private List<BeatEntity> beats = new LinkedList<>();
    private RecordMaterialManager downloader;

    private VideoTemplateContract.PlayPager pagerView;
    private BeatEntity beat;
    private int position;

    /**
     * Reads pagerView, beat and position when it runs, not when posted, so it shows whatever play
     * stored last.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            pagerView.setBeat(beat, position);
        }
    };

    private final Handler handler;

    public SoundEffectController(Context context) {
        this.context = context;
        this.downloader = new RecordMaterialManager();
        this.beats.addAll(VideoTemplateCache.beatEntities);
        // Bound to the main looper, so setBeat runs on the UI thread whichever thread calls play.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        cancelPending();
        if (downloader != null) {
            downloader.release();
        }
    }

    @Override
    public void onResume() {
        Logger.info("SvSoundEffectController", "onResume: ");
        if (pagerView != null) {
            pagerView.onResume();
        }
    }

    @Override
    public void onPause() {
        Logger.info("SvSoundEffectController", "onPause: ");
        if (pagerView != null) {
            pagerView.onPause();
        }
    }

    /**
     * Besides dropping the pending task, this releases the current page.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
        }
        if (pagerView != null) {
            pagerView.release();
        }
    }

    @Override
    public void setDelegate(SvVideoTemplateDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void play(VideoTemplateContract.PlayPager pager, BeatEntity data, int position) {
        this.beat = data;
        // On the first call there is no earlier page, so only the new one is selected.
        if (pagerView != null) {
            pagerView.stop();
            pagerView.setSelected(false);
        }
        this.pagerView = pager;
        this.pagerView.setSelected(true);
        this.position = position;
        // Hand the beat to the newly selected page after a short delay.
        handler.removeCallbacks(showRunnable);
        // Removing first keeps one pending task: play at 0 ms and again at 200 ms shows only the
        // second beat, at 600 ms.
        handler.postDelayed(showRunnable, 400);
    }
}

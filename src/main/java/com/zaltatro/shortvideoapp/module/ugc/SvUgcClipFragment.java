/*
 * Hosts the media clip screen as two delegates built from the fragment arguments: a player chosen
 * by media type and an AudioClipDelegate for the range. The fragment links them both ways: clip
 * ranges go to the player through onClipped, and player progress goes back to the clip view
 * through onProgressChanged. createArgs and tryLazyInit share the argument keys, and the screen is
 * opened through SVFragContainerActivity with those arguments.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.delegate.VideoHeaderDelegate;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

/**
 * 媒体裁剪界面
 */
public class SvUgcClipFragment extends DelegateFragment implements OnClippedListener,
        ProgressListener {

    private SvUgcMediaEntity mediaEntity;

    private int audioMode;

    private long minDuration;

    private BasePlayerDelegate mediaDelegate;

    private AudioClipDelegate clipDelegate;

    /**
     * Opens the screen in SVFragContainerActivity with a title; startForResult is the variant that
     * can receive a result.
     */
    public static void start(Context context, String title, Bundle bundle) {
        SVFragContainerActivity.startWithTitle(context,
                SvUgcClipFragment.class,
                title, bundle);
    }

    /**
     * Only audio mode 1 produces a result: AudioClipDelegate sets RESULT_OK with the music extra
     * and finishes.
     */
    public static void startForResult(Activity context, String title, Bundle bundle, int requestCode) {
        SVFragContainerActivity.startForResult(context,
                SvUgcClipFragment.class, title, bundle, requestCode);
    }

    /**
     * These keys must match tryLazyInit; minDuration in ms takes effect only when audioMode is 1.
     */
    public static Bundle createArgs(SvUgcMediaEntity ugcMediaEntity, int audioMode, long minDuration) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ugc_entity", ugcMediaEntity);
        bundle.putInt("audio_mode", audioMode);
        // use for clipping audio
        bundle.putLong("KEY_MIN_DURATION", minDuration);
        return bundle;
    }

    /**
     * Without arguments the fields stay null and 0, so no player is created and the clip delegate
     * gets a null entity.
     */
    private void tryLazyInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaEntity = bundle.getParcelable("ugc_entity");
            audioMode = bundle.getInt("audio_mode", 0);
            minDuration = bundle.getLong("KEY_MIN_DURATION");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the delegates are built, since they take the parsed fields.
        tryLazyInit();
        mediaDelegate = createMediaDelegate(mediaEntity);
        clipDelegate = new AudioClipDelegate(getActivity(), mediaEntity, audioMode, minDuration);
        clipDelegate.setOnClippedListener(this);
        // The player is skipped for unknown types, but the clip delegate is always added, after
        // the player.
        if (mediaDelegate != null) {
            mediaDelegate.setProgressListener(this);
            addDelegate(mediaDelegate);
        }
        addDelegate(clipDelegate);
        StatisticsReporter.onEvent("dk_local_video_cut_show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_ugc_clip_fragment,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host to be an AbsSlideFragmentActivity; the host's slide gesture
        // is turned off for this screen.
        super.onActivityCreated(savedInstanceState);
        ((AbsSlideFragmentActivity) getAbsActivity()).setSlidingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatisticsReporter.onEvent("dk_local_video_cut_back");
    }

    /**
     * Called when the range is cut down
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param duration 时长度
     * @param stats 滚动状态
     */
    @Override
    public void onClipped(long startTime, long endTime, long duration, int stats) {
        // isInstance is false for null and for players that do not implement OnClippedListener; in
        // either case the range is dropped.
        if (OnClippedListener.class.isInstance(mediaDelegate)) {
            mediaDelegate.updateRange(startTime, endTime, duration, stats);
        }
    }

    /**
     * Type 1 gets a VideoHeaderDelegate and type 2 an AudioPlayerDelegate; any other type, or a
     * null entity, gives null.
     */
    private BasePlayerDelegate createMediaDelegate(SvUgcMediaEntity mediaEntity) {
        BasePlayerDelegate delegate = null;
        if (mediaEntity != null) {
            switch (mediaEntity.type) {
                case 1:
                    delegate = new VideoHeaderDelegate(getActivity(), mediaEntity);
                    break;
                case 2:
                    delegate = new AudioPlayerDelegate(getActivity(), mediaEntity);
                    break;
                default:
                    break;
            }
        }
        return delegate;
    }

    @Override
    public void onProgressChanged(float progress) {
        // clipDelegate is an AudioClipDelegate, so this check fails only while it is null.
        if (ProgressListener.class.isInstance(clipDelegate)) {
            clipDelegate.onProgressChanged(progress);
        }
    }
}

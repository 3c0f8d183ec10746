/*
 * Previews the material of one audio segment in a SimpleBgmPlayerView built inside fl_preview.
 * newInstance stores the segment and its audio in the arguments; onViewCreated reads them back
 * and, when both exist, sets up the player with the segment duration, start and first frame. Local
 * material is probed with ffprobe for rotation and size and played between its own start and end
 * times, while remote material plays from 0 to the segment duration. Callers drive playback
 * through startPlayback, tryLazyInit and resumePlayback, while onPause and onDestroyView pause and
 * release the player.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SimpleBgmPlayerView;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

public class PreviewMaterialFragment extends DelegateFragment {

    private AudioEntity audioEntity;
    private AudioSegementEntity audioSegment;
    private SimpleBgmPlayerView playerView;
    /**
     * Set only when probing local material fails; startPlayback then shows a toast instead of
     * playing.
     */
    boolean unsupportedType = false;

    /**
     * The argument keys must match the ones read back in onViewCreated.
     */
    public static PreviewMaterialFragment newInstance(AudioSegementEntity item, AudioEntity audioEntity) {
        PreviewMaterialFragment mediaGridFragment = new PreviewMaterialFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", item);
        args.putParcelable("args_item_audio", audioEntity);
        mediaGridFragment.setArguments(args);
        return mediaGridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioSegment = getArguments().getParcelable("args_item");
        audioEntity = getArguments().getParcelable("args_item_audio");
        // Without both arguments no player is made; playerView stays null and every playback
        // method does nothing.
        if (audioSegment == null || audioEntity == null) {
            return;
        }
        // Cleared on each new view so a failed probe from an earlier view does not block playback.
        unsupportedType = false;
        setupPlayer(view);
    }

    private void setupPlayer(View view) {
        FrameLayout flPreview = view.findViewById(R.id.fl_preview);
        playerView = new SimpleBgmPlayerView(view.getContext());
        // The player is attached and given its duration, start and first frame before any probe,
        // so it stays in the layout even when the local probe fails.
        flPreview.addView(playerView);
        playerView.setDuration(audioSegment.getSegmentDuration());
        int[] screenWidthAndHeight = ScreenUtils.getPhysicalScreenSize(AppGlobal.getApplication());
        playerView.setBgmDataSource(audioSegment.getStart());
        playerView.setUpFirstFrame(audioSegment.mMaterial.firstFrameImg);
        if (audioSegment.mMaterial.isLocal) {
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(audioSegment.mMaterial.link);
            // On a failed probe no video source is set, and the flag makes startPlayback show a
            // toast instead of playing.
            if (mediaInfo == null) {
                unsupportedType = true;
                return;
            }
            double degree = mediaInfo.v_rotate;
            int width = mediaInfo.width;
            int height = mediaInfo.height;

            playerView.setVideoInfo(degree, width, height);
            playerView.setVideoSource(audioSegment.mMaterial.link, (int) audioSegment.mMaterial.startTime, (int) audioSegment.mMaterial.endTime);
        } else {
            playerView.getPlayerView().setContainerDimen(4, screenWidthAndHeight[0], screenWidthAndHeight[1]);
            playerView.setVideoSource(audioSegment.mMaterial.link, 0, (int) audioSegment.getSegmentDuration());
        }
    }

    /**
     * play the video
     */
    public void startPlayback() {
        if (unsupportedType) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "暂时不支持该媒体类型");
        } else if (playerView != null) {
            // play runs later on the view's queue; the inner null check covers onDestroyView
            // releasing the player before the Runnable runs.
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null) {
                        playerView.play();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        tryLazyInit();
    }

    /**
     * Only pauses the player; nothing is initialised here.
     */
    public void tryLazyInit() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * resume the video playback
     */
    public void resumePlayback() {
        if (playerView != null) {
            playerView.resume();
        }
    }

    public void resumeIfVisible() {
        // getView is non-null only between view creation and destruction, so resuming is skipped
        // once the view is gone.
        if (getView() != null) {
            resumePlayback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playerView != null) {
            playerView.release();
            // Nulling after release turns later playback calls into no-ops.
            playerView = null;
        }
    }

    @Override
    public boolean isSlideEnabled() {
        return false;
    }

}

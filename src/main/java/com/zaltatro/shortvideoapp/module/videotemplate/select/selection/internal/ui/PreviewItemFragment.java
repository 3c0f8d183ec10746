/*
 * Preview page for a single MaterialItem passed in the fragment arguments. onViewCreated builds a
 * SimplePlayerView for videos, probing the file first, or a zoomable PhotoDraweeView for other
 * files that exist; a missing file or a failed codec check marks the page unsupported. The host
 * activity must implement ActionListener and receives onCleared when the photo is tapped. The
 * activity calls startPlayback once the page is current: it shows a toast for unsupported media or
 * plays the video. onPause pauses the video, and resetView restores zoom and stops the video when
 * the page is left.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUriUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.ActionListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.VideoFilter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaFileUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.OnViewTapListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;

public class PreviewItemFragment extends DelegateFragment {
    private PhotoDraweeView photoView;
    private SimplePlayerView videoPlayer;
    private MaterialItem item;
    private ActionListener listener;
    /**
     * When this is set, startPlayback shows a toast instead of playing.
     */
    boolean unsupported = false;
    /**
     * BasePreviewActivity reads this to choose the statistics value for the page.
     */
    public boolean isVideo;

    /**
     * The item travels in the arguments Bundle, so it is still available when the framework
     * recreates the fragment.
     */
    public static PreviewItemFragment newInstance(MaterialItem item) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null item leaves the page empty, with unsupported false, so startPlayback then does
        // nothing.
        item = getArguments().getParcelable("args_item");
        if (item != null) {
            unsupported = false;
            FrameLayout root = (FrameLayout) view.findViewById(R.id.fl_preview);
            isVideo = item.isVideo();
            if (isVideo) {
                videoPlayer = new SimplePlayerView(view.getContext());
                root.addView(videoPlayer);
                String path = item.path;
                videoPlayer.setDuration(item.duration);
                // The probe result is used synchronously here. A null result or a failed
                // VideoFilter.isSupportedCodec check leaves the player without a data source.
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
                if (mediaInfo == null || !VideoFilter.isSupportedCodec(mediaInfo)) {
                    unsupported = true;
                } else {
                    videoPlayer.setVideoSize(mediaInfo.v_rotate, mediaInfo.width, mediaInfo.height);
                    // The item's start and end times are cast to int and passed with the path.
                    videoPlayer.setDataSourceRange(path, (int) item.startTime, (int) item.endTime);
                }
            } else {
                // For non-video items, a missing file sets unsupported and no view is added.
                if (FileIoUtils.exists(item.path)) {
                    photoView = new PhotoDraweeView(view.getContext());
                    root.addView(photoView, new FrameLayout.LayoutParams(-1, -1));
                    photoView.setVisibility(View.VISIBLE);
                    // The drawee matrix is enabled only when isImage is true, since a non-video
                    // item is not assumed to be an image.
                    photoView.setEnableDraweeMatrix(item.isImage());
                    photoView.setOnViewTapListener(new OnViewTapListener() {

                        @Override
                        public void onViewTap(View view, float x, float y) {
                            if (listener != null) {
                                listener.onCleared();
                            }
                        }
                    });
                    Uri uri = FileUriUtils.getUriForPath(AppGlobal.getApplication(), item.path);
                    // The fit size sets the target width and height that are passed to the image
                    // engine's loadImage.
                    Point size = MediaFileUtils.getFitSize(uri, getActivity());
                    SelectionConfig.getInstance().imageEngine
                            .loadImage(getContext(), size.x, size.y, null, photoView, item.getContentUri(), 0);
                } else {
                    unsupported = true;
                }
            }
        }

    }

    /**
     * play is posted to the player's message queue, so it runs after the view work already queued
     * for the player.
     */
    public void startPlayback() {
        if (unsupported) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "暂时不支持该媒体类型");
        } else {
            if (videoPlayer != null) {
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayer != null) {
                            videoPlayer.play();
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops playback while the fragment is not in the foreground; no state is
        // reset.
        tryLazyInit();
    }

    public void tryLazyInit() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Does nothing once the view is gone. Otherwise zoom goes back to scale 1 and any video is
     * stopped, which BasePreviewActivity relies on when leaving a page.
     */
    public void resetView() {
        if (getView() == null) {
            return;
        }
        if (photoView != null) {
            photoView.setScale(1);
        }
        releaseVideo();
    }

    public boolean keepsStatusBar() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionListener) {
            listener = (ActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


}

/*
 * Sets up the publish-page preview player for a recorded session, in one of two layouts chosen by
 * session.isMultiShowMode(). In multi-show mode it inflates a two-column grid and builds one GL
 * preview cell holding the edit player and cover, which PreviewAdapter shows alongside the
 * session's other videos. Otherwise it inflates a single player and sizes it from the session. In
 * both layouts the cover is loaded from the session's preview cover file, and a surface listener
 * switches between cover and video. attachView does the work once, and the editPlayView it fills
 * shows that the view is built.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.preview;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowAbsDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.AspectRatioView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.uil.core.download.ImageDownloader;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SimpleSurfaceTextureListener;

import java.util.List;

/**
 * 多人列表预览
 */
public class MultiShowPublishDelegate extends MultiShowAbsDelegate {

    /**
     * Supplies the mode, video list, preview cover path, origin and video size; it is read only
     * inside attachView.
     */
    private RecordSession session;

    /**
     * Created only in multi-show mode and stays null in the single-video layout.
     */
    private PreviewAdapter previewAdapter;

    private PlayerReadyListener listener;

    /**
     * session is read as soon as attachView runs, so it must not be null.
     */
    public MultiShowPublishDelegate(Activity activity, RecordSession session) {
        super(activity);
        this.session = session;
    }

    /**
     * The host hands its root over once the page is built. The preview stub can be inflated only
     * once, so a later attach is ignored.
     */
    @Override
    public void attachView(View parentView) {
        // editPlayView is set by the first successful attach, so a non-null value means the view
        // is already built.
        if (editPlayView != null) {
            return;
        }
        // With no parent given, the stub is looked up in the whole window's decor view.
        if (parentView == null) {
            parentView = getActivity().getWindow().getDecorView();
        }

        if (session.isMultiShowMode()) {
            ViewStub viewStub = (ViewStub) parentView.findViewById(R.id.sv_multi_show_vs);
            rootView = viewStub.inflate();
            super.attachView(rootView);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.sv_multi_show_recycleview);
            // Two columns, so each cell is half the screen wide, which matches the width given to
            // the preview cell below.
            layoutManager = new FanxingGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            // Inflated with no parent, so it gets no layout params from a container and they are
            // set by hand below.
            View previewGlView = LayoutInflater.from(getActivity()).inflate(R.layout.sv_multi_show_gl_preview_item_layout, null);
            int screenWidth = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
            int otherWidth = screenWidth / 2;
            // Height is the width times 1.7777778, truncated to int: on a 1080 px wide screen the
            // cell is 540 by 960.
            int otherHeight = (int) (otherWidth * 1.7777778F);

            // The MATCH_PARENT values are replaced straight away by the fixed cell size.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = otherWidth;
            lp.height = otherHeight;
            previewGlView.setLayoutParams(lp);
            editPlayView = (SvEditPlayView) previewGlView.findViewById(R.id.sv_multi_show_preview);
            coverView = (SVFrescoImageView) previewGlView.findViewById(R.id.sv_play_cover);

            // The adapter keeps this one view and uses it as the cell for every item whose view
            // type is not 1, so the player and cover found above are the ones shown in the grid.
            previewAdapter = new PreviewAdapter(getActivity(), previewGlView);
            List<SVMultiShowVideoEntity> urlList = session.getMultiShowVideos();
            // Entries in preview mode get the session's preview cover before setData, so their
            // first bind already sees it.
            for (SVMultiShowVideoEntity svMultiShowVideoEntity : urlList) {
                if (svMultiShowVideoEntity.isPreviewMode()) {
                    svMultiShowVideoEntity.cover = session.mPreviewCover;
                }
            }
            previewAdapter.setData(session.getMultiShowVideos());
            recyclerView.setAdapter(previewAdapter);
        } else {
            ViewStub viewStub = (ViewStub) parentView.findViewById(R.id.sv_publish_gl_vs);
            rootView = viewStub.inflate();
            super.attachView(rootView);
            // Single-video layout: the player and cover come straight from the inflated root.
            editPlayView = (SvEditPlayView) rootView.findViewById(R.id.sv_edit_pv);
            coverView = (SVFrescoImageView) rootView.findViewById(R.id.sv_play_cover);
            // Only an AspectRatioView can be sized here. An origin of 1 is passed through, and any
            // other origin sizes the view from the recorded video width and height instead.
            if (editPlayView instanceof AspectRatioView) {
                if (session.getOrigin() == 1) {
                    ((AspectRatioView) editPlayView).setOrigin(session.getOrigin());
                    // requestLayout makes the new origin take effect on the next layout pass.
                    editPlayView.requestLayout();
                } else {
                    ((AspectRatioView) editPlayView).setVideoSize(session.getVideoWidth(), session.getVideoHeight());
                }
            }
        }
        if (coverView != null) {
            // mPreviewCover is a local file path, so it is wrapped in the file scheme before it
            // goes to the loader.
            DraweeHelper.DraweeLoaderBuilder loader = DraweeHelper.forView(coverView).setUrl(ImageDownloader.Scheme.FILE.wrap(session.mPreviewCover));
            int width = session.getVideoWidth();
            int height = session.getVideoHeight();
            // Resizes only when both dimensions are positive; a zero or negative width or height
            // loads the image without a resize.
            if (width > 0 && height > 0) {
                loader.setResize(width, height);
            }
            loader.display();
        }
        // hide the cover once frames are playing, show it again when the surface goes away
        editPlayView.setExternalListener(new SimpleSurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (Logger.DEBUG) {
                    Logger.log("SVMultiShowPublishDelegate", "onSurfaceTextureUpdated: " + editPlayView.isPlaying());
                }
                // Frame updates can arrive before playback starts, so the cover is hidden only
                // once isPlaying reports true.
                if (coverView != null && editPlayView.isPlaying()) {
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (coverView != null) {
                    coverView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Only a listener set before attachView is notified; setting one later gives no callback
        // for this view.
        if (listener != null) {
            listener.onPlayerReady(editPlayView);
        }
    }


    /**
     * Resume and pause add nothing beyond the base delegate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Returns the constant 2 for every instance of this delegate.
     */
    @Override
    public int getId() {
        return 2;
    }


    /**
     * Must be called before attachView to receive onPlayerReady.
     */
    public void setListener(PlayerReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Called at the end of attachView, after the cover and surface listener are set, with the
     * player that attachView found.
     */
    public interface PlayerReadyListener {
        public void onPlayerReady(EditPlayerView mEditPlayerView);
    }


    /**
     * Both are set only in attachView. coverView is null when the inflated layout lacks the cover
     * id, which is why it is checked before each use.
     */
    private SvEditPlayView editPlayView;
    private SVFrescoImageView coverView;

}

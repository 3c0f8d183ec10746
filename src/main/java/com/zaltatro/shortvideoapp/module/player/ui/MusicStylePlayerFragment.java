package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.module.player.delegate.MusicStyleDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.SVVideoDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * The music-style player PlayerActivity lays over the feed for a song preview video: the video
 * plays small while the song's title, singer and scrolling lyrics show (MusicStyleDelegate).
 * Argument "key.music.mode.play.opusinfo": the video.
 */
public class MusicStylePlayerFragment extends Fragment {

    public static final String KEY_OPUS = "key.music.mode.play.opusinfo";

    private SVVideoDelegate videoDelegate;
    private MusicStyleDelegate musicDelegate;
    private OpusInfo opusInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        opusInfo = args != null ? (OpusInfo) args.getParcelable(KEY_OPUS) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_music_style_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Facade facade = getActivity() instanceof FacadeHost ? ((FacadeHost) getActivity()).getFacade() : null;
        if (videoDelegate != null) {
            musicDelegate.onDestroy();
            videoDelegate.onDestroy();
        }
        videoDelegate = new SVVideoDelegate(getActivity(), facade);
        videoDelegate.onViewCreated(view);
        musicDelegate = new MusicStyleDelegate(getActivity(), videoDelegate);
        musicDelegate.bindViews(view);
        bindOpus();
    }

    /** A reattached fragment gets its (new) video from the arguments again. */
    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            opusInfo = args.getParcelable(KEY_OPUS);
        }
        if (videoDelegate != null) {
            bindOpus();
        }
    }

    private void bindOpus() {
        if (opusInfo == null) {
            return;
        }
        videoDelegate.setOpusInfo(opusInfo, false, true);
        musicDelegate.setOpusInfo(opusInfo, false, true);
        videoDelegate.setVisibleToUser(true, false);
        musicDelegate.setVisibleToUser(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoDelegate != null) {
            videoDelegate.onResume();
            musicDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoDelegate != null) {
            videoDelegate.onPause();
            musicDelegate.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoDelegate != null) {
            musicDelegate.onDestroy();
            videoDelegate.onDestroy();
        }
    }
}

package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.BeatTabAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view.VideoTemplatePagerView;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract.BeatTabContract;

import java.util.List;

/**
 * The beat template page: the preview of the chosen template on top and the row of templates
 * below. Choosing a template downloads its song (BeatTabPresenterImpl) and hands it to the
 * preview through the sound effect controller.
 */
public class VideoTemplateDelegate extends BaseLifecycle implements BeatTabContract.BeatTabView,
        SvVideoTemplateDelegate, BeatTabAdapter.OnBeatActionListener {

    private final SoundEffectController soundEffectController;
    private final BeatTabPresenterImpl presenter;
    private final BeatEntity initialBeat;
    private final int kandianFrom;
    private final String h5Source;
    private final int fromSource;

    private VideoTemplatePagerView pagerView;
    private RecyclerView beatList;
    private BeatTabAdapter adapter;
    private ProgressBar loadingView;
    private TextView statusView;

    public VideoTemplateDelegate(Activity activity, SoundEffectController soundEffectController, BeatEntity beat,
                                 int kandianFrom, String h5Source, int songId, String albumAudioId, String songHash,
                                 Bundle bundle, int fromSource) {
        super(activity);
        this.soundEffectController = soundEffectController;
        this.initialBeat = beat;
        this.kandianFrom = kandianFrom;
        this.h5Source = h5Source;
        this.fromSource = fromSource;
        this.presenter = new BeatTabPresenterImpl(this, bundle, beat, songId, albumAudioId, songHash, fromSource);
        if (soundEffectController != null) {
            soundEffectController.setDelegate(this);
        }
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (!(view instanceof ViewGroup) || pagerView != null) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        Activity activity = getActivity();
        float density = activity.getResources().getDisplayMetrics().density;

        pagerView = new VideoTemplatePagerView(activity, fromSource);
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagerParams.bottomMargin = (int) (96 * density);
        root.addView(pagerView, pagerParams);

        beatList = new RecyclerView(activity);
        beatList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BeatTabAdapter(kandianFrom);
        adapter.setListener(this);
        beatList.setAdapter(adapter);
        root.addView(beatList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (96 * density), Gravity.BOTTOM));

        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        statusView = new TextView(activity);
        statusView.setTextColor(Color.WHITE);
        statusView.setVisibility(View.GONE);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setVisibility(View.GONE);
                presenter.load();
            }
        });
        root.addView(statusView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        presenter.start();
        presenter.load();
    }

    @Override
    public void showBeats(List<BeatEntity> beats) {
        if (adapter == null || beats == null) {
            return;
        }
        adapter.setBeats(beats);
        // setBeats put the song-list entry (no template) first in beats; the templates follow it.
        if (beats.size() <= 1) {
            showStatus(0);
            return;
        }
        int selected = 1;
        for (int i = 1; i < beats.size(); i++) {
            BeatEntity entity = beats.get(i);
            if (entity.isSelect || (initialBeat != null && entity == initialBeat)) {
                selected = i;
                break;
            }
        }
        adapter.selectBeat(selected);
        beatList.scrollToPosition(selected);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 0: nothing to show; 1: loading failed, tap to try again.
     */
    @Override
    public void showStatus(int status) {
        if (statusView == null) {
            return;
        }
        // The presenter sends 0 after every loaded list; the row's first item is the song library.
        if (status == 0 && adapter != null && adapter.getItemCount() > 1) {
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setText(status == 1 ? "加载失败，点击重试" : "暂无模板");
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String toast) {
        ToastUtils2.makeTextToastWithDuration(getActivity(), toast, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBeatSelected(BeatEntity item, int pos) {
        presenter.selectBeat(item);
        if (soundEffectController != null && pagerView != null) {
            soundEffectController.play(pagerView.getController(), item, pos);
        }
    }

    /** The first entry of the row opens the full song list. */
    @Override
    public void onBeatFunctionClick(BeatEntity item, int pos) {
        Bundle args = new Bundle();
        args.putInt("KEY_KANDIAN_FROM", kandianFrom);
        args.putString("KEY_H5SOURCE", h5Source);
        BeatListFragment.open(getActivity(), args);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
        if (soundEffectController != null) {
            soundEffectController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
        if (soundEffectController != null) {
            soundEffectController.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerView != null) {
            pagerView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        if (soundEffectController != null) {
            soundEffectController.release();
        }
    }
}

/*
 * Shows a full-screen pager of audio segments passed in the intent and plays the intent's
 * AudioEntity through an AudioPlayer. onCreate has to build the pager and adapter in refreshDrafts
 * before it adds the segments, and only then can it pick the starting page, the one whose material
 * id equals EXTRA_SELECT_ID. Playback of the audio is steered from outside:
 * MaterialPreviewAudioEvent (play or pause) and MaterialPreviewAudioSeekEvent (position), both of
 * which SimpleBgmPlayerView posts on EventBus, arrive in the onEventMainThread methods. The player
 * is paused in onPause and released on back or on destroy.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.AudioPlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.PreviewMaterialFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.AnimationGate;

import java.util.List;

public class SelectedMaterialPreviewActivity extends BaseUIActivity implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;
    protected PreviewMaterialPagerAdapter pagerAdapter;
    /**
     * -1 means no page has been recorded yet. onPageSelected skips its handling of the previous
     * page while the value is -1.
     */
    private int currentPosition = -1;
    private boolean prepared = true;
    private AudioPlayer audioPlayer;


    private boolean restored;
    private AudioEntity audioEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        if (AnimationGate.isTranslucentNeeded()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        // EXTRA_DATA_SELECT must be present, because both addMaterials and the id loop below use
        // this list without a null check.
        List<AudioSegementEntity> selectedPreviewData = intent.getParcelableArrayListExtra("EXTRA_DATA_SELECT");
        audioEntity = intent.getParcelableExtra("EXTRA_DATA_AUDIO");
        // Must run before the next lines because it creates pagerAdapter. audioEntity must already
        // be set here, since the adapter captures it.
        refreshDrafts();


        // audioEntity.path is read without a check, so EXTRA_DATA_AUDIO is required.
        startAudio(audioEntity.path);
        pagerAdapter.addMaterials(selectedPreviewData);
        pagerAdapter.notifyDataSetChanged();


        if (!restored) {
            restored = true;
            String id = intent.getStringExtra("EXTRA_SELECT_ID");
            // Example: with material ids [a, b, c] and EXTRA_SELECT_ID "b", the pager jumps to
            // page 1 without animation and currentPosition becomes 1. With no match, the pager
            // stays on page 0 and currentPosition stays -1. TextUtils.equals also counts two nulls
            // as equal.
            for (int i = 0; i < selectedPreviewData.size(); i++) {
                AudioSegementEntity entity = selectedPreviewData.get(i);
                if (TextUtils.equals(entity.mMaterial.getId(), id)) {
                    viewPager.setCurrentItem(i, false);
                    currentPosition = i;
                    break;
                }
            }
        } else {
            currentPosition = 0;
        }
    }

    /**
     * Passes a null listener to the adapter, so its setPrimaryItem callbacks go nowhere. The 200
     * ms delay gives the pager time to create the current page's fragment; if the fragment is
     * still missing then, refreshCurrentPreview finds nothing and starts nothing.
     */
    private void refreshDrafts() {
        initTopBar();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new PreviewMaterialPagerAdapter(audioEntity, getSupportFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCurrentPreview();
            }
        }, 200);
    }


    private void initTopBar() {
        CustomTopBar mTopBar = (CustomTopBar) findView(R.id.top_bar_layout);
        ViewUtils.applyPadding(mTopBar, 0,
                ScreenUtils.getStatusBarHeight(AppGlobal.getApplication()), 0, 0);
        ImageView goBackButton = mTopBar.getTopLeftImage();
        goBackButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_pub_topbat_icon_return_white_40x40));
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        PreviewMaterialPagerAdapter adapter = (PreviewMaterialPagerAdapter) viewPager.getAdapter();
        if (currentPosition != -1 && currentPosition != position) {
            // instantiateItem returns the fragment the adapter already holds for the previous
            // position, or builds it through getItem. tryLazyInit runs on that page, and then
            // playback starts on the page that is current now.
            PreviewMaterialFragment previewItem = ((PreviewMaterialFragment) adapter.instantiateItem(viewPager, currentPosition));
            previewItem.tryLazyInit();
            refreshCurrentPreview();
        }
        currentPosition = position;

    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean isSlidingMenuEnabled() {
        return false;
    }

    /**
     * Does nothing when the current page's fragment has not been created yet or is not a
     * PreviewMaterialFragment.
     */
    public void refreshCurrentPreview() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.findFragmentAt(viewPager.getCurrentItem());
            if (fragment instanceof PreviewMaterialFragment) {
                PreviewMaterialFragment previewItemFragment = (PreviewMaterialFragment) fragment;
                previewItemFragment.startPlayback();
            }
        }
    }

    /**
     * Each call replaces audioPlayer with a new instance. With looping off and an empty completion
     * listener, the audio simply stops at its end.
     */
    public void startAudio(String path) {
        audioPlayer = new AudioPlayer();
        audioPlayer.setLooping(false);
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });
        audioPlayer.setCompletionListener(new AudioPlayer.CompletionListener() {
            @Override
            public void onCompletion() {
            }
        });
        audioPlayer.setDataSource(path, 0, -1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(" chq onPause ");
        if (audioPlayer != null) {
            // Only pauses, so later play events can resume the same player. Releasing happens on
            // back or destroy.
            audioPlayer.pause();
        }
    }

    /**
     * Ignored once releasePlayer has nulled audioPlayer.
     */
    public void onEventMainThread(MaterialPreviewAudioEvent event) {
        if (audioPlayer != null) {
            Logger.info(" chq MaterialPreviewAudioEvent " + event.isPlay);
            if (event.isPlay) {
                audioPlayer.start();
            } else {
                audioPlayer.pause();
            }
        }
    }

    public void onEventMainThread(MaterialPreviewAudioSeekEvent event) {
        if (audioPlayer != null) {
            // event.seek is the value SimpleBgmPlayerView posts, which is its bgmStartTime plus
            // the seek-bar progress.
            audioPlayer.seekTo(event.seek);
            Logger.info(" chq SeekEvent " + event.seek);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onDestroy releases the player as well. releasePlayer nulls the field, so the second call
        // does nothing.
        releasePlayer();
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
    }

}

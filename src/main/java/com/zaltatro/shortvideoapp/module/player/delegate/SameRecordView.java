/*
 * Handles the "record same" button on the player page. bindViews narrows the presenter to the
 * button's sub-layout and creates the record launcher and material manager. Tapping the image
 * builds an AudioEntity from the cache's current opus, opens the recording page and then logs a
 * click statistic. The material manager is released in onDestroy.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

/**
 * 同款录制
 */
public class SameRecordView extends OpusPresenter implements View.OnClickListener {

    /**
     * Created in bindViews and released in onDestroy.
     */
    private RecordMaterialManager mediaHelper;

    private SvRecordEntranceHelper combineLauncher;
    private AudioEntity audioEntity;
    private PlayerCacheService playerCache;

    private ImageView combineImage;

    public SameRecordView(Activity activity, PlayerCacheService playerCache) {
        super(activity);
        this.playerCache = playerCache;
    }

    @Override
    public void bindViews(View rootView) {
        // The inherited rootView is replaced with the combine sub-layout before super.bindViews,
        // so the base presenter binds to that sub-layout, not the whole page.
        this.rootView = rootView.findViewById(R.id.fx_play_combine_layout);
        super.bindViews(this.rootView);

        combineImage = (ImageView) this.rootView.findViewById(R.id.fx_play_combine_iv);
        combineImage.setOnClickListener(this);
        // Both helpers are created at bind time, because the launcher needs the activity.
        combineLauncher = new SvRecordEntranceHelper(getActivity());
        mediaHelper = new RecordMaterialManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy being called before bindViews has created the manager.
        if (mediaHelper != null) {
            mediaHelper.release();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == combineImage) {
            openSameRecord();
        }
    }

    public void openSameRecord() {

        // For a logged-out user, only an exposure statistic is recorded; the record flow continues
        // either way.
        if (!UserSession.isLoggedIn()) {
            StatisticsReporter.onEventWithValue("dk_login_expose", "5");//未登入曝光
        }
        audioEntity = new AudioEntity();
        OpusInfo currentOpus = playerCache.getCurrentOpus();// 当前作品信息
        // A non-empty audio_id marks a catalog song, whose id is parsed to an int, so "123"
        // becomes 123. Otherwise the opus is treated as a user cover and its user_audio_id is
        // passed instead.
        if (!currentOpus.getAudio_id().isEmpty()) {
            audioEntity.is_user_audio = 0;// 传给录制页，是否是用户翻唱
            audioEntity.audio_id = Integer.parseInt(currentOpus.getAudio_id());//歌曲id
            audioEntity.hash = currentOpus.hash;// 音频信息
            audioEntity.audio_type = playerCache.getAudioType();
        } else {
            audioEntity.is_user_audio = 1;// 传给录制页，是否是用户翻唱
            audioEntity.user_audio_id = currentOpus.getUser_audio_id();//用户翻唱id
            audioEntity.hash = currentOpus.hash;// 音频信息
            audioEntity.audio_type = playerCache.getAudioType();
        }
        // These three flags are set the same way on every launch, whichever branch was taken
        // above.
        audioEntity.downloadMatrialInRecordPage = true;// 主要是录制页根据这个判断是否需要下载素材
        audioEntity.h5Source = "9";
        audioEntity.isBeatPointTab = true;// 歌曲使用节拍Tab

        // Opens the record page with the built entity, passing 0 and null for the other arguments.
        combineLauncher.openRecord(0, null, audioEntity, null, 0);// 跳转录制页

        // 播放器-点击同款录制按钮
        StatisticsReporter.onEventWithExtras("dk_video_play_same_record_click", "", "",
                StatisticsParams.getCommonParams());
    }


}

package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionRequest;

/**
 * The song page: the sound (header, player, "use this sound") over the tabs of videos made with
 * it. Its facade is an AudioCollectionDelegate; this host puts the sound from the intent into the
 * page's AudioCollectionCacheService, loads the sound's detail and hands it to the presenters as
 * event 1503 (extra_key_object).
 * <p>
 * Extras: "key.audio.entity" the sound (AudioEntity), "key.audio.collection.from" where the page
 * was opened from.
 */
public class AudioCollectionActivity extends BaseActivity implements FacadeHost {

    public static final String KEY_AUDIO_ENTITY = "key.audio.entity";
    public static final String KEY_FROM = "key.audio.collection.from";

    private AudioCollectionDelegate facade;
    private boolean detailLoading;

    public static void start(Context context, AudioEntity audio, int from) {
        Intent intent = new Intent(context, AudioCollectionActivity.class);
        intent.putExtra(KEY_AUDIO_ENTITY, audio);
        intent.putExtra(KEY_FROM, from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 1 a song, 2 a user's sound, 3 the original sound of a video. */
    static int audioTypeOf(AudioEntity audio) {
        if (audio == null) {
            return 1;
        }
        if (audio.audio_type == 3) {
            return 3;
        }
        return audio.is_user_audio == 1 ? 2 : 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page state must exist before the presenters are built: they read it in their
        // constructors.
        AudioEntity audio = getIntent().getParcelableExtra(KEY_AUDIO_ENTITY);
        if (audio == null) {
            audio = new AudioEntity();
        }
        int from = getIntent().getIntExtra(KEY_FROM, 0);
        facade = new AudioCollectionDelegate(this);
        AudioCollectionCacheService state = facade.getService(AudioCollectionCacheService.class);
        state.setAudio(audio);
        state.setFrom(from);
        state.setAudioType(audioTypeOf(audio));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_audio_collection_activity);
        View root = findViewById(android.R.id.content);
        facade.onCreate();
        facade.dispatchViewClick(root);
        loadDetail();
    }

    /**
     * First page of the sound's videos, which also carries the sound's details (event 1503).
     */
    private void loadDetail() {
        if (detailLoading) {
            return;
        }
        final AudioCollectionCacheService state = facade.getService(AudioCollectionCacheService.class);
        AudioEntity audio = state.getAudio();
        detailLoading = true;
        int matchType = state.getAudioType() == 1 ? 1 : 0;
        new AudioCollectionRequest(this).requestAudioCollection(matchType, 0, "" + audio.audio_id,
                audio.user_audio_id, audio.album_audio_id, 1, 1, 1,
                new BaseProtocol.ClassObjectHandler<AudioDetailListEntity>() {
                    @Override
                    public void onObject(AudioDetailListEntity detail) {
                        detailLoading = false;
                        if (isFinishing()) {
                            return;
                        }
                        if (detail != null && detail.audio != null) {
                            state.copyFrom(detail.audio);
                        }
                        Bundle args = new Bundle();
                        args.putParcelable("extra_key_object", detail);
                        facade.dispatchEvent(1503, args);
                    }

                    @Override
                    public void onNetworkError() {
                        detailLoading = false;
                        dispatchEmptyDetail();
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        detailLoading = false;
                        dispatchEmptyDetail();
                    }
                });
    }

    /** The header still shows the sound the page was opened with. */
    private void dispatchEmptyDetail() {
        if (isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("extra_key_object", null);
        facade.dispatchEvent(1503, args);
    }

    @Override
    protected void onStart() {
        super.onStart();
        facade.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facade.onDestroy2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facade.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    /**
     * Events the page sends to its host (1507 from the tab pager) go on to the presenters.
     */
    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        facade.dispatchEvent(eventType, args);
    }
}

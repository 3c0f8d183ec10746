package com.zaltatro.shortvideoapp.module.distinguishsong;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The sound of a recorded video: the user's own audio track taken out of the video (uploaded with
 * it), and the song recognised in it (the session's TrackSongEntity) as an AudioEntity.
 */
public class FingerHelper {

    private static final FingerHelper INSTANCE = new FingerHelper();

    public static FingerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the audio of the session's video into its user audio file (m4a).
     *
     * @param fromConvert read the exported video instead of the merged recording
     * @param sync        run on the calling thread; the file is ready when this returns
     */
    public Subscription extractAudio(final RecordSession session, final boolean fromConvert, boolean sync) {
        Observable<Boolean> job = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return extract(session, fromConvert);
            }
        });
        if (!sync) {
            job = job.subscribeOn(Schedulers.io());
        }
        return job.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ok) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    boolean extract(RecordSession session, boolean fromConvert) {
        if (session == null) {
            return false;
        }
        String source = fromConvert ? session.getConvertPath() : session.getMergePath();
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = fromConvert ? session.getMergePath() : session.getConvertPath();
        }
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            return false;
        }
        final boolean[] result = new boolean[1];
        AudioTranscodeApi api = new AudioTranscodeApi(source, 0, (int) session.getVideoDuration(),
                session.getUserAudioPath());
        api.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancel() {
                result[0] = false;
            }

            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailed() {
                result[0] = false;
            }
        });
        api.execute(false);
        return result[0] && new File(session.getUserAudioPath()).exists();
    }

    /**
     * The song recognised in the session's video.
     *
     * @param extractFirst take the user audio out of the video first
     * @param fromConvert  read the exported video for that
     * @param async        run on a worker thread
     */
    public Observable<AudioEntity> distinguishSong(final RecordSession session, final boolean extractFirst,
                                                   final boolean fromConvert, boolean async) {
        Observable<AudioEntity> job = Observable.fromCallable(new Callable<AudioEntity>() {
            @Override
            public AudioEntity call() throws Exception {
                if (extractFirst) {
                    extract(session, fromConvert);
                }
                TrackSongEntity song = session != null ? session.getTrackSongEntity() : null;
                if (song == null) {
                    throw new IllegalStateException("no song recognised");
                }
                return toAudio(song);
            }
        });
        return async ? job.subscribeOn(Schedulers.io()) : job;
    }

    public static AudioEntity toAudio(TrackSongEntity song) {
        AudioEntity audio = new AudioEntity();
        audio.audio_name = song.songname;
        audio.song_name = song.songname;
        audio.author_name = song.singername;
        audio.cover = song.cover;
        audio.hash = song.hash_128;
        audio.albumAudioId = song.albumAudioId;
        try {
            audio.audio_id = TextUtils.isEmpty(song.scid) ? 0 : Integer.parseInt(song.scid);
        } catch (NumberFormatException e) {
            audio.audio_id = 0;
        }
        return audio;
    }
}

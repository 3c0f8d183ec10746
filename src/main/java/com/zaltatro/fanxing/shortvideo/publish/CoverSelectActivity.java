package com.zaltatro.fanxing.shortvideo.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.preview.PublishPresenter;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.svpub.CoverUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The publish form's cover picker (route "CoverSelectActivity", opened by PublishPresenter for
 * REQUEST_COVER with the video, "key_video_path", and the file to write, KEY_COVER_PATH): the
 * slider runs over the video's length and shows the frame where it stops; "完成" makes that frame
 * the cover the way the upload makes its first cover (CoverUtils.makeCover) and hands its path
 * back under KEY_COVER_PATH.
 */
public class CoverSelectActivity extends BaseUIActivity {

    public static final String KEY_VIDEO_PATH = "key_video_path";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private String videoPath;
    private String coverPath;
    private ImageView frameView;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        coverPath = getIntent().getStringExtra(PublishPresenter.KEY_COVER_PATH);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists() || TextUtils.isEmpty(coverPath)) {
            finish();
            return;
        }
        setContentView(R.layout.dk_sv_cover_select_activity);
        frameView = (ImageView) findViewById(R.id.dk_sv_cover_select_frame_iv);
        seekBar = (SeekBar) findViewById(R.id.dk_sv_cover_select_seekbar);
        MediaInfo info = FfprobeApi.getMediaInfo(videoPath);
        // The last frame starts a little before the end.
        seekBar.setMax(info == null ? 0 : Math.max(0, (int) (info.duration * 1000) - 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showFrame(seekBar.getProgress());
            }
        });
        findViewById(R.id.dk_sv_cover_select_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.dk_sv_cover_select_done).setOnClickListener(v -> makeCover(seekBar.getProgress()));
        showFrame(0);
    }

    private void showFrame(final int timeMs) {
        final String framePath = new File(getCacheDir(), "cover_frame.jpg").getPath();
        worker.execute(() -> {
            final Bitmap frame = new VideoSnapshotApi(videoPath, framePath, timeMs).setMediaTime(timeMs);
            handler.post(() -> {
                if (frame != null && !isFinishing()) {
                    frameView.setImageBitmap(frame);
                }
            });
        });
    }

    private void makeCover(final int timeMs) {
        findViewById(R.id.dk_sv_cover_select_done).setEnabled(false);
        worker.execute(() -> {
            final boolean made = CoverUtils.makeCover(videoPath, coverPath, timeMs);
            handler.post(() -> {
                if (made) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra(PublishPresenter.KEY_COVER_PATH, coverPath));
                } else {
                    ToastUtils2.showTextToast(this, "封面获取失败");
                }
                finish();
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        worker.shutdown();
    }
}

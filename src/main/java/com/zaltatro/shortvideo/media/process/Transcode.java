package com.zaltatro.shortvideo.media.process;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The encoder of an export. MediaProcess hands it the rendered frames (RGBA, with their output
 * time) section by section, and for each section where its sound comes from (setExtractor: the
 * source's audio between two times, or silence for a picture). Frames are kept as JPEG pictures
 * at the output frame rate in a folder next to the output; release() then encodes them with the
 * sections' sound (and the accompaniment of the AudioProcessParam mixed in) into the output file
 * with ffmpeg, and removes the folder.
 * <p>
 * The callback gets the progress, onProcessSuccess() once each section's sound is registered (start()), onProcessFail() when
 * writing or encoding fails and onCancel() after cancel().
 */
public class Transcode {
    public static final String TAG = Transcode.class.getSimpleName();

    private static final int JPEG_QUALITY = 92;

    /** Where one section's sound comes from. */
    private static class AudioSection {
        String path;
        long startMs;
        long durationMs;
    }

    private final VideoProcessParam mVideoParam;
    private final AudioProcessParam mAudioParam;
    private final String mDestPath;
    private final File mFrameDir;
    private final int mFrameRate;

    private IProcessCallback mCallback = null;
    private long mTotalDurationMs = 0;
    private final List<AudioSection> mAudioSections = new ArrayList<>();
    private AudioSection mPendingSection = null;
    private int mFrameCount = 0;
    private long mLastPtsMs = -1;
    private int mLastProgress = -1;
    private Bitmap mBitmap = null;
    private volatile boolean mIsCancel = false;
    private volatile boolean mIsFailed = false;
    private boolean mIsReleased = false;

    public Transcode(VideoProcessParam videoParam, AudioProcessParam audioParam, String destPath) {
        mVideoParam = videoParam == null ? new VideoProcessParam() : videoParam;
        mAudioParam = audioParam;
        mDestPath = destPath;
        mFrameRate = mVideoParam.frameRate > 0 ? mVideoParam.frameRate : 30;
        mFrameDir = new File(destPath + ".frames");
        deleteDir(mFrameDir);
        if (!mFrameDir.mkdirs()) {
            SVLog.e(TAG, "can't create frame folder " + mFrameDir);
        }
        SVLog.i(TAG, "Transcode " + mVideoParam + " " + mAudioParam + " -> " + destPath);
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
    }

    public void setProgressTotalDurationMs(long totalDurationMs) {
        mTotalDurationMs = totalDurationMs;
    }

    /**
     * The next section's sound: the extractor's file between startMs and endMs, or silence of
     * that length when extractor is null.
     */
    public void setExtractor(FfmpegExtractor extractor, long startMs, long endMs) {
        AudioSection section = new AudioSection();
        section.path = extractor == null ? null : extractor.getSourcePath();
        section.startMs = Math.max(0, startMs);
        section.durationMs = Math.max(0, endMs - startMs);
        mPendingSection = section;
    }

    /** The section starts: its sound is registered and reported done. */
    public void start() {
        if (mIsCancel || mIsFailed) {
            return;
        }
        if (mPendingSection != null) {
            mAudioSections.add(mPendingSection);
            mPendingSection = null;
        }
        if (mCallback != null) {
            mCallback.onProcessSuccess();
        }
    }

    /**
     * Adds the frame shown from ptsMs on. The previous picture is repeated to fill the time up to ptsMs at
     * the output frame rate.
     */
    public void writeVideo(byte[] rgba, long ptsMs, int width, int height) {
        if (mIsCancel || mIsFailed || rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return;
        }
        if (ptsMs < mLastPtsMs) {
            SVLog.i(TAG, "drop frame out of order pts:" + ptsMs + " last:" + mLastPtsMs);
            return;
        }
        mLastPtsMs = ptsMs;
        int targetCount = (int) (ptsMs * mFrameRate / 1000) + 1;
        if (targetCount <= mFrameCount) {
            return;
        }
        try {
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, width * height * 4));
            while (mFrameCount > 0 && mFrameCount < targetCount - 1) {
                copyFile(frameFile(mFrameCount - 1), frameFile(mFrameCount));
                mFrameCount++;
            }
            File first = frameFile(mFrameCount);
            writeJpeg(mBitmap, first);
            mFrameCount++;
            while (mFrameCount < targetCount) {
                copyFile(first, frameFile(mFrameCount));
                mFrameCount++;
            }
        } catch (IOException e) {
            SVLog.e(TAG, "writeVideo failed: " + e.getMessage());
            fail();
            return;
        }
        if (mTotalDurationMs > 0 && mCallback != null) {
            int progress = (int) (ptsMs * 90 / mTotalDurationMs);
            if (progress > mLastProgress && progress < 100) {
                mLastProgress = progress;
                mCallback.onProgress(progress);
            }
        }
    }

    public void cancel() {
        if (mIsCancel) {
            return;
        }
        mIsCancel = true;
        FFmpegCmd.cancelFfmpegCmd();
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    /**
     * Encodes what was written into the output file, unless the export was cancelled or failed,
     * and frees everything.
     */
    public void release() {
        if (mIsReleased) {
            return;
        }
        mIsReleased = true;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (!mIsCancel && !mIsFailed && mFrameCount > 0) {
            String cmd = buildEncodeCmd();
            boolean ok = FFmpegCmd.executeFfmpegCmd(cmd, null);
            SVLog.i(TAG, "encode result:" + ok + " frames:" + mFrameCount);
            if (!ok && !mIsCancel) {
                fail();
            } else if (ok && mCallback != null) {
                mCallback.onProgress(100);
            }
        }
        deleteDir(mFrameDir);
    }

    private void fail() {
        if (!mIsFailed) {
            mIsFailed = true;
            if (mCallback != null) {
                mCallback.onProcessFail();
            }
        }
    }

    String buildEncodeCmd() {
        StringBuilder sb = new StringBuilder("ffmpeg ");
        sb.append("-framerate ").append(mFrameRate).append(" -i \"").append(mFrameDir.getAbsolutePath())
                .append(File.separator).append("f_%06d.jpg\" ");
        int inputIndex = 1;
        List<String> voiceLabels = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        long videoDurationMs = (long) mFrameCount * 1000 / mFrameRate;
        boolean needVoice = mVideoParam.isNeedAudio;
        if (needVoice) {
            for (AudioSection section : mAudioSections) {
                long durationMs = section.durationMs;
                MediaInfo info = section.path == null ? null : Ffprobe.getMediaInfo(section.path);
                if (durationMs <= 0 && info != null) {
                    durationMs = (long) (info.duration * 1000) - section.startMs;
                }
                if (durationMs <= 0) {
                    continue;
                }
                String seconds = seconds(durationMs);
                if (info != null && info.audio_codec_name != null) {
                    sb.append("-ss ").append(seconds(section.startMs)).append(" -t ").append(seconds)
                            .append(" -i \"").append(section.path).append("\" ");
                } else {
                    sb.append("-f lavfi -t ").append(seconds).append(" -i anullsrc=r=44100:cl=stereo ");
                }
                String label = "s" + inputIndex;
                filter.append("[").append(inputIndex).append(":a]aresample=44100,aformat=channel_layouts=stereo,apad,atrim=0:")
                        .append(seconds).append(" [").append(label).append("];");
                voiceLabels.add(label);
                inputIndex++;
            }
        }
        int accompanyIndex = -1;
        if (mAudioParam != null && mAudioParam.accompanyPath != null && new File(mAudioParam.accompanyPath).exists()) {
            if (mAudioParam.accompanyIsPcm) {
                sb.append("-f s16le -ar ").append(mAudioParam.sampleRate).append(" -ac ").append(mAudioParam.channels).append(" ");
            }
            sb.append("-i \"").append(mAudioParam.accompanyPath).append("\" ");
            accompanyIndex = inputIndex++;
        }
        List<Integer> djInputs = new ArrayList<>();
        if (mAudioParam != null && mAudioParam.addDJAudio) {
            for (String material : new String[]{mAudioParam.djMaterial1, mAudioParam.djMaterial2}) {
                if (material != null && new File(material).exists()) {
                    sb.append("-stream_loop -1 -i \"").append(material).append("\" ");
                    djInputs.add(inputIndex++);
                }
            }
        }
        String audioOut = null;
        if (!voiceLabels.isEmpty()) {
            for (String label : voiceLabels) {
                filter.append("[").append(label).append("]");
            }
            filter.append("concat=n=").append(voiceLabels.size()).append(":v=0:a=1 [voice];");
            float voiceGain = mAudioParam == null ? 1.0f : AudioProcessParam.volumeToGain(mAudioParam.voiceVolume);
            filter.append("[voice]volume=").append(String.format(Locale.US, "%.2f", voiceGain)).append(" [voicev]");
            audioOut = "voicev";
        }
        if (accompanyIndex >= 0) {
            if (filter.length() > 0 && !filter.toString().endsWith(";")) {
                filter.append(";");
            }
            float accGain = AudioProcessParam.volumeToGain(mAudioParam.accompanyVolume);
            filter.append("[").append(accompanyIndex).append(":a]aresample=44100,aformat=channel_layouts=stereo,volume=")
                    .append(String.format(Locale.US, "%.2f", accGain)).append(" [acc]");
            if (audioOut != null) {
                filter.append(";[").append(audioOut).append("][acc]amix=inputs=2:duration=first:dropout_transition=0 [aout]");
            } else {
                filter.append(";[acc]apad,atrim=0:").append(seconds(videoDurationMs)).append(" [aout]");
            }
            audioOut = "aout";
        }
        if (!djInputs.isEmpty()) {
            if (filter.length() > 0 && !filter.toString().endsWith(";")) {
                filter.append(";");
            }
            long delayMs = Math.max(0, mAudioParam.djOffset);
            StringBuilder labels = new StringBuilder();
            for (int k = 0; k < djInputs.size(); k++) {
                int index = djInputs.get(k);
                filter.append("[").append(index).append(":a]aresample=44100,aformat=channel_layouts=stereo,adelay=")
                        .append(delayMs).append("|").append(delayMs).append(",atrim=0:").append(seconds(videoDurationMs))
                        .append(" [dj").append(k).append("];");
                labels.append("[dj").append(k).append("]");
            }
            if (audioOut != null) {
                labels.insert(0, "[" + audioOut + "]");
            }
            int count = djInputs.size() + (audioOut != null ? 1 : 0);
            filter.append(labels).append("amix=inputs=").append(count).append(":duration=first:dropout_transition=0 [mixout]");
            audioOut = "mixout";
        }
        if (filter.length() > 0) {
            String f = filter.toString();
            if (f.endsWith(";")) {
                f = f.substring(0, f.length() - 1);
            }
            sb.append("-filter_complex \"").append(f).append("\" ");
        }
        sb.append("-map 0:v ");
        if (audioOut != null) {
            sb.append("-map \"[").append(audioOut).append("]\" -c:a aac -b:a 128k ");
        }
        sb.append("-c:v libx264 -pix_fmt yuv420p -r ").append(mFrameRate).append(" ");
        if (mVideoParam.gopSize > 0) {
            sb.append("-g ").append(mVideoParam.gopSize).append(" ");
        }
        if (mVideoParam.bitRate > 0) {
            sb.append("-b:v ").append(mVideoParam.bitRate).append(" ");
        }
        if (mVideoParam.targetVideoWidth > 0 && mVideoParam.targetVideoHeight > 0) {
            sb.append("-s ").append(mVideoParam.targetVideoWidth).append("x").append(mVideoParam.targetVideoHeight).append(" ");
        }
        sb.append("-t ").append(seconds(videoDurationMs)).append(" ");
        sb.append("-y \"").append(mDestPath).append("\"");
        return sb.toString();
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private File frameFile(int index) {
        return new File(mFrameDir, String.format(Locale.US, "f_%06d.jpg", index + 1));
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("compress failed");
            }
        } finally {
            out.close();
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        java.io.InputStream in = new java.io.FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    f.deleteOnExit();
                }
            }
        }
        if (dir.exists() && !dir.delete()) {
            dir.deleteOnExit();
        }
    }
}

/*
 * Session task that builds an animated WebP preview around the cover time. run builds it only when
 * the task has not already succeeded and the session has either a cover layer file or a cover
 * start time above 0. In that case it retries makeWebpImg and deletes the output if every attempt
 * fails; otherwise it only publishes the existing path again. makeWebpImg takes five snapshots
 * from the converted video, scales them, overlays the cover layer, encodes each frame to WebP and
 * muxes them into a file that plays forward then back. Progress is reported at 20, 80 and 100. The
 * task is disabled in multi-show mode.
 */
package com.zaltatro.svpub.svImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.upload.WebpPreviewFrame;
import com.zaltatro.fanxing.webp.WebPFactory;
import com.zaltatro.fanxing.webp.WebPMuxHelper;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMultiSnapshot;
import com.zaltatro.svpub.SessionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SvMakeWebpImgTask extends SvSessionTask {
    public final static String NAME = SvMakeWebpImgTask.class.getName();

    /**
     * One width in pixels used for both the frames and the cover layer, so the two match before
     * they are overlaid.
     */
    private int mWebpImgWidth = 270;


    public SvMakeWebpImgTask(SessionProvider<RecordSession> sessionSessionProvider) {
        super(NAME, sessionSessionProvider);
    }

    @Override
    public boolean run() {
        //judge whether succeed or not
        if (!isSuccess() && (FileUtils2.exists(mSession.mCoverLayerPath) || mSession.mCoverStartTime > 0)) {
            // Attempts run from 0 to MAX_RETRY_COUNT inclusive and stop at the first success.
            boolean result = false;
            for (int i = 0; i <= MAX_RETRY_COUNT; i++) {
                result = makeWebpImg(mSession);
                if (result) {
                    break;
                }
            }

            if (!result) {
                FileUtils2.delete(mSession.getVideoWebpCover());
            }
            // Reports 100 and returns true even when every attempt failed; failures are kept only
            // through setErrorInfo and the deleted output.
            updateStatus(100, null);
            return true;
        } else {
            Bundle bundle = getBundle();
            bundle.putString("webpImgLocalPath", mSession.getVideoWebpCover());
            updateStatus(100, bundle);
            return true;
        }


    }

    @Override
    public boolean isEnabled() {
        // Multi-show sessions skip this task.
        return !mSession.isMultiShowMode();
    }

    private boolean makeWebpImg(RecordSession session) {
        if (Logger.enabled) {
            Logger.debug("makeWebpImg...");
        }

        long curTimeMs = session.mCoverStartTime;
        // Starts 50 ms before the cover time, with a floor of 0; a cover time of 30 gives 0, and
        // 1000 gives 950.
        long preCurTimeMs = curTimeMs - 50 < 0 ? 0 : curTimeMs - 50;

        List<WebpPreviewFrame> webpFrames = new ArrayList<>();
        // Frame times are in microseconds at 50 ms steps from the start; with a start of 950 ms
        // they are 1000000, 1050000 and so on up to 1200000. All five frames use the same display
        // string.
        webpFrames.add(new WebpPreviewFrame(1000 * preCurTimeMs + 50000, "+100+0+0+0-b"));
        webpFrames.add(new WebpPreviewFrame(1000 * preCurTimeMs + 100000, "+100+0+0+0-b"));
        webpFrames.add(new WebpPreviewFrame(1000 * preCurTimeMs + 150000, "+100+0+0+0-b"));
        webpFrames.add(new WebpPreviewFrame(1000 * preCurTimeMs + 200000, "+100+0+0+0-b"));
        webpFrames.add(new WebpPreviewFrame(1000 * preCurTimeMs + 250000, "+100+0+0+0-b"));
        try {
            Bundle bundle = getBundle();
            bundle.putString("webpImgLocalPath", session.getVideoWebpCover());
            updateStatus(20, bundle);

            Bitmap stickBitmap = null;
            // The cover layer is optional; when it is missing or cannot be decoded, the frames are
            // used without an overlay.
            if (FileUtils2.exists(session.mCoverLayerPath)) {
                Bitmap stickLayerBitmap = BitmapFactory.decodeFile(session.mCoverLayerPath);
                if (stickLayerBitmap != null) {
                    stickBitmap = ImageUtils.scaleToWidth(stickLayerBitmap, mWebpImgWidth);

                }
            }

            String imageSeriesPath = ServiceConfig.webpsDir + "image";
            File file = new File(imageSeriesPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Bitmap current;
            boolean success = true;
            VideoMultiSnapshot videoSeriesFrameApi = new VideoMultiSnapshot(session.getConvertPath(), imageSeriesPath);
            videoSeriesFrameApi.setParams((int) preCurTimeMs, 283, 50);
            videoSeriesFrameApi.execute(false);
            // A missing snapshot, a failed scale, a failed overlay or an invalid WebP file ends
            // the loop and fails the whole attempt with error 2000000.
            for (int i = 0; i < webpFrames.size(); i++) {
                WebpPreviewFrame webpEntity = webpFrames.get(i);
                String bitmapPath = ServiceConfig.webpsDir + "image" + (i + 1) + ".jpeg";
                current = videoSeriesFrameApi.decodeFile(bitmapPath);
                if (current == null) {
                    success = false;
                    break;
                }
                final Bitmap webpBitmap = ImageUtils.scaleToWidth(current, mWebpImgWidth);
                if (webpBitmap == null) {
                    success = false;
                    break;
                }

                Bitmap finalbitmap;
                if (stickBitmap != null)
                    finalbitmap = ImageUtils.overlay(webpBitmap, stickBitmap);
                else
                    finalbitmap = webpBitmap;

                if (finalbitmap == null) {
                    success = false;
                    break;
                }

                // Each encoded frame is written to img1.webp to img5.webp, and its path is stored
                // on the matching frame entry so the mux step can reference it.
                byte[] data = WebPFactory.nativeEncodeBitmap(finalbitmap, 70);
                String filePath = ServiceConfig.webpsDir + "img" + (i + 1) + ".webp";
                FileIoUtils.writeBytes(data, filePath);
                if (!FileIoUtils.isValidFile(filePath)) {
                    success = false;
                    break;
                }
                webpEntity.setWebpPath(filePath);
            }
            if (!success) {
                setErrorInfo(2000000, 0);
                if (Logger.enabled) {
                    Logger.debug("image conver to webp image exception");
                }
                updateStatus(100, null);
                return false;
            }

            Bundle bundle2 = getBundle();
            bundle2.putString("webpImgLocalPath", session.getVideoWebpCover());
            updateStatus(80, bundle2);

            String imageOutputPath = session.getVideoWebpCover();
            File imageFile = new File(imageOutputPath);
            // Removes any earlier output first, so a failed mux does not leave an old preview at
            // this path.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            // Nine frames in the order 0,1,2,3,4,3,2,1,0, so the animation plays forward, then
            // back, and ends on the first frame.
            WebPMuxHelper.nativeWebpMux(new String[]{"-frame", webpFrames.get(0).getWebpPath(), webpFrames.get(0).getDisplayTime(),
                    "-frame", webpFrames.get(1).getWebpPath(), webpFrames.get(1).getDisplayTime(),
                    "-frame", webpFrames.get(2).getWebpPath(), webpFrames.get(2).getDisplayTime(),
                    "-frame", webpFrames.get(3).getWebpPath(), webpFrames.get(3).getDisplayTime(),
                    "-frame", webpFrames.get(4).getWebpPath(), webpFrames.get(4).getDisplayTime(),
                    "-frame", webpFrames.get(3).getWebpPath(), webpFrames.get(3).getDisplayTime(),
                    "-frame", webpFrames.get(2).getWebpPath(), webpFrames.get(2).getDisplayTime(),
                    "-frame", webpFrames.get(1).getWebpPath(), webpFrames.get(1).getDisplayTime(),
                    "-frame", webpFrames.get(0).getWebpPath(), webpFrames.get(0).getDisplayTime(),
                    "-o", imageOutputPath});
            if (Logger.enabled) {
                Logger.info("makeWebpImg sucesss  " + imageOutputPath);
            }
            Bundle bundle3 = getBundle();
            bundle3.putString("webpImgLocalPath", session.getVideoWebpCover());
            updateStatus(100, bundle3);
            return true;
        } catch (Exception e) {
            // Any exception records 8000000, logs the stack trace with code 880001 and returns
            // false, which lets run try again.
            setErrorInfo(8000000, 0);
            e.printStackTrace();
            if (Logger.enabled) {
                Logger.debug("makeWebpImg exception");
            }
            logWhenError("生成动图", 880001, Arrays.toString(e.getStackTrace()));
            return false;

        }

    }

    @Override
    public int getTaskId() {
        return 5;
    }
}

/*
 * A session task that converts the imported clips of a beat-mode or upload-mode session. run()
 * either reports an earlier success at once or calls merge(). merge() subscribes to the conversion
 * observable on the I/O scheduler and blocks the calling thread on a latch until onCompleted or
 * onError fires. The observer callbacks set the shared success field and push progress updates,
 * and stop() cancels the subscription and the import.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.svpub.svImpl.SvSessionTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import rx.schedulers.Schedulers;

public class SvClippingBeatVideoTask extends SvSessionTask {
    private static final String NAME = SvClippingBeatVideoTask.class.getName();
    /**
     * Held so stop() can cancel a running conversion; it is null until merge subscribes.
     */
    rx.Subscription subscribe;
    /**
     * Written by the observer on the I/O thread and read after the latch is released. The latch's
     * countDown and await make those writes visible to the waiting thread.
     */
    boolean success = false;

    public SvClippingBeatVideoTask(SessionProvider<RecordSession> iSessionProvider) {
        super(NAME, iSessionProvider);
    }

    @Override
    public boolean run() {
        // This local flag shadows the field; only merge's return value reaches it.
        boolean success;

        if (isSuccess()) {
            updateStatus(100, null);
            success = true;
        } else {
             success = merge(mSession);
            if (success) {
                updateStatus(100, null);
            } else if (!getInterrupter().isInterrupted()) {
                updateStatus(0, null);
            }
        }

        return success;
    }

    @Override
    public void stop() {
        super.stop();
        if (subscribe != null) {
            subscribe.unsubscribe();
            VideoImportHelper.cancelImport();
        }
    }

    private boolean merge(RecordSession session) {
        int fromCode = getTaskId();
        final List<VideoEditPlayParam> importMaterials = session.getBeatEntity().mEditPlayParamList;
        success = false;
        // When the global fromCode equals this task's id, the conversion is skipped and false is
        // returned, because success was just reset.
        if (StatisticFromMapper.fromCode != fromCode) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                subscribe =
                        VideoImportHelper.createConvertObservable(session.getRootFolder(), importMaterials, 2, false)
                                .subscribeOn(Schedulers.io()).subscribe(new rx.Observer() {
                            // Each emitted item is cast to Integer and forwarded as progress, so
                            // an item of another type fails the cast.
                            @Override
                            public void onNext(Object o) {
                                onProgress((Integer) o);
                            }

                            @Override
                            public void onCompleted() {
                                // Success requires every mergePath to exist; the first missing one
                                // sets error 2000000 and stops the check. An empty list leaves
                                // success false without setting any error.
                                for (VideoEditPlayParam importMaterial : importMaterials) {
                                    if (!FileIoUtils.isFileExists(importMaterial.mergePath)) {
                                        success = false;
                                        setErrorInfo(2000000, 0);
                                        break;
                                    }
                                    success = true;
                                }

                                countDownLatch.countDown();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                success = false;
                                setErrorInfo(2000000, 0);
                                countDownLatch.countDown();
                            }

                            public void onProgress(Integer progress) {
                                if (Logger.enabled)
                                    Logger.debug("progress -- " + progress);
                                updateStatus(progress, null);
                            }
                        });
                // Block until the conversion has completed or failed
                countDownLatch.await();
            } catch (Exception e) {
                // Covers failures in building or subscribing to the observable, and an interrupted
                // wait. These get error 8000000, apart from the 2000000 used for conversion
                // failures.
                e.printStackTrace();
                success = false;
                setErrorInfo(8000000, 0);
                countDownLatch.countDown();
            }
        }
        return success;
    }

    @Override
    public boolean isEnabled() {
        return mSession.isBeatMode() || mSession.isUploadMode();
    }
}

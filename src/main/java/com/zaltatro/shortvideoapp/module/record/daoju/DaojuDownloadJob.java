/*
 * Download job for one prop item: once the base download task reports a finished file, download()
 * checks the archive's digest and installs it. The item's digest is used both as savePath and as
 * the download task's tag. Post-processing runs on the IO scheduler when isMainThread() reports
 * true and inline otherwise, and the completion Runnable runs only if that processing did not
 * throw. cancel stops both the base download and any pending post-processing.
 */
package com.zaltatro.shortvideoapp.module.record.daoju;

import android.util.Log;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.download.BaseDownloadTask;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;

import java.io.File;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaojuDownloadJob extends BaseDownloadTask<SvDaojuItemEntity> {


    public DaojuDownloadJob(SvDaojuItemEntity target) {
        super(target);
        savePath = target.digest;
        downloadTask.setTag(savePath);
    }


    @Override
    public String getUrl() {
        return target != null ? target.url : null;
    }

    @Override
    public void start() {

    }

    @Override
    public void cancel() {
        super.cancel();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void download(String pathForSuccess, final Runnable after) {
        Log.d("SvDkDaojuJobImpl", "onSuccess pathForSuccess: " + pathForSuccess);
        // A repeat call drops the earlier post-processing subscription, so only the latest file is
        // handled.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = rx.Observable.just(pathForSuccess)
                .map(new Func1<String, Void>() {
                    @Override
                    public Void call(String s) {
                        handleFile(s);
                        return null;
                    }

                    public Void handleFile(String s) {
                        try {
                            handleDownloadedFile(s);
                        } catch (Exception e) {
                            // Wrapped because Func1 cannot throw checked exceptions; the error
                            // goes to SimpleErrorAction and the after Runnable is skipped.
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                })
                .subscribeOn(isMainThread() ? Schedulers.io() : Schedulers.immediate())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void a) {
                        if (after != null) {
                            after.run();
                        }
                    }
                }, new SimpleErrorAction());
    }


    @Override
    public void setPriority(int process) {

    }

    private void handleDownloadedFile(String pathForSuccess) {
        Logger.log("svdyres handDownloadedFile pathForSuccess = " + pathForSuccess);
        File zipFile = new File(pathForSuccess);
        String md5 = Md5Utils.getFileMd5(zipFile);
        // expected digest is the MD5 of the file's MD5 plus a fixed suffix
        String digest = Md5Utils.getMd5(md5 + "*sv?file^6");
        // The comparison ignores case, so upper- and lower-case hex digests both match.
        boolean check = target.digest.equalsIgnoreCase(digest);
        // On a mismatch only the downloaded archive is deleted; any earlier install and its
        // version file stay as they were.
        if (!check) {
            FileIoUtils.delete(pathForSuccess);
        } else {
            // The old install folder is removed before unzipping so files missing from the new
            // archive do not linger; the version file is written last, after the archive is gone,
            // and acts as the marker that isReady looks for.
            FileIoUtils.delete(target.localPath);
            FileIoUtils.unzip(pathForSuccess, target.localPath);
            FileIoUtils.delete(pathForSuccess);
            String ver = target.getVerPath();
            FileIoUtils.writeString(ver, String.valueOf(target.version));
        }
    }

    private Subscription subscription;

}

/*
 * Downloads one SvResItem and installs it. The library task is tagged with the item's digest. When
 * BaseDownLoader reports completion, the archive is checked against that digest, the old resource
 * directory is replaced by the unzipped archive and a version file is written. The file work runs
 * on an RxJava chain that the job keeps, so cancel or a later completion can unsubscribe it.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.update;

import android.util.Log;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.download.BaseDownloadTask;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KgDownloadJob extends BaseDownloadTask<SvResItem> {

    private Subscription subscription;
    public KgDownloadJob(SvResItem resItem) {
        super(resItem);
        // BaseDownLoader's listener reads this tag back as the jobs-map key, so this task's events
        // are matched to this job by digest.
        downloadTask.setTag(resItem.digest);
        savePath = resItem.digest;
    }

    @Override
    public String getUrl() {
        return this.target != null ? this.target.url : null;
    }

    @Override
    public void download(String pathForSuccess, final Runnable after) {
        Log.d("SvKgDownloadJobImpl", "onSuccess pathForSuccess: " + pathForSuccess);
        // Unsubscribes a chain left from an earlier call, so its after callback no longer runs.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The file work runs on the io scheduler when called on the main thread, otherwise at once
        // on the calling thread.
        subscription = Observable.just(pathForSuccess).map(new Func1<String, Void>() {
            @Override
            public Void call(String s) {
                try {
                    handleDownloadedFile(s);
                } catch (Exception e) {
                    // Wrapping sends the failure to SimpleErrorAction, so after is not run and the
                    // loader's callback gets no onFinish for this item.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }).subscribeOn(this.isMainThread() ? Schedulers.io() : Schedulers.immediate())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if (after != null) {
                            after.run();
                        }
                    }
                }, new SimpleErrorAction());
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
    public void setPriority(int priority) {

    }

    private void handleDownloadedFile(String pathForSuccess) {

        Logger.debug("svdyres handDownloadedFile pathForSuccess = " + pathForSuccess);
        File zipFile = new File(pathForSuccess);
        // The expected digest is the MD5 of the file's hex MD5 followed by a fixed salt string,
        // compared without regard to case.
        String md5 = Md5Utils.getFileMd5(zipFile);
        String digest = Md5Utils.getMd5(md5 + "DIGEST_SALT_PLACEHOLDER");
        boolean check = target.digest.equalsIgnoreCase(digest);
        if (!check) {
            // A mismatch only deletes the archive and returns normally, so after still runs and
            // the item is reported with state 5.
            FileIoUtils.delete(pathForSuccess);
        } else {
            // 删除旧目录，解压到对应目录，再删除压缩包
            FileIoUtils.delete(target.localPath);
            // The directory was just deleted before unpacking, so files dropped from the new
            // version do not linger beside the new ones.
            FileIoUtils.unzip(pathForSuccess, target.localPath);
            FileIoUtils.delete(pathForSuccess);
            // The .ver file inside the unpacked directory records the installed version; version
            // 3, for example, writes the text 3.
            String ver = target.localPath + File.separator + ".ver";
            FileIoUtils.writeFile(ver, String.valueOf(target.version));// 写入资源版本号
        }
    }
}

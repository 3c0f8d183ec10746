/*
 * Supplies the single downloader for dynamic resources, rooted at the same svdyres directory
 * SvDyResDirs uses, and turns each item into a KgDownloadJob. It extends the raw BaseDownLoader,
 * so createJob takes Object and casts it to SvResItem.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.update;

import com.zaltatro.shortvideo.common.base.BaseConfig;
import com.zaltatro.shortvideo.common.download.DownloadTask;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;

public class SvResDownloader extends BaseDownLoader {
    private static volatile SvResDownloader instance;

    public static SvResDownloader getInstance() {
        if (instance == null) {
            synchronized (SvResDownloader.class) {
                if (instance == null) {
                    final String dir = BaseConfig.rootDir + "svdyres";
                    instance = new SvResDownloader(dir);
                }
            }
        }
        return instance;
    }

    private SvResDownloader(String dirFullPath) {
        super(dirFullPath);
    }

    @Override
    public DownloadTask<SvResItem> createJob(Object targetInfo) {
        // Any other item type fails here with a ClassCastException.
        return createDownloadJob((SvResItem) targetInfo);
    }

    public DownloadTask<SvResItem> createDownloadJob(SvResItem svResItem) {
        return new KgDownloadJob(svResItem);
    }

}

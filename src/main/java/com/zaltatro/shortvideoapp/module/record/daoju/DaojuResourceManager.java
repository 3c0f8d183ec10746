/*
 * Lazily created singleton downloader rooted at PathConstants.DAOJU_DIR that turns each prop item
 * into a DaojuDownloadJob.
 */
package com.zaltatro.shortvideoapp.module.record.daoju;

import com.zaltatro.shortvideo.common.base.PathConstants;
import com.zaltatro.shortvideo.common.download.DownloadTask;
import com.zaltatro.shortvideoapp.module.dynamicres.update.BaseDownLoader;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;

public class DaojuResourceManager extends BaseDownLoader {

    private static volatile DaojuResourceManager instance;

    @Override
    public DownloadTask createJob(Object target) {
        // Casts and hands off to the typed overload; a target that is not an SvDaojuItemEntity
        // throws ClassCastException.
        return createJob((SvDaojuItemEntity) target);
    }

    /**
     * Double-checked locking on the class; nothing here ever resets the instance, even when
     * DaojuManager.release runs.
     */
    public static DaojuResourceManager getInstance() {
        if (instance == null) {
            synchronized (DaojuResourceManager.class) {
                if (instance == null) {
                    String resourcePath = PathConstants.DAOJU_DIR;
                    instance = new DaojuResourceManager(resourcePath);
                }
            }
        }
        return instance;
    }

    private DaojuResourceManager(String dirFullPath) {
        super(dirFullPath);
    }

    public DownloadTask<SvDaojuItemEntity> createJob(SvDaojuItemEntity target) {
        return new DaojuDownloadJob(target);
    }
}

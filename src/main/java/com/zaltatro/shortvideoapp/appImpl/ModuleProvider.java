/*
 * Supplies the ModuleHelper service as a lazily built singleton. Each method forwards to one other
 * component: a material-search fragment, the login page, the upload status or the update manager.
 */
package com.zaltatro.shortvideoapp.appImpl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zaltatro.common.shortvideo.helper.ModuleHelper;
import com.zaltatro.common.update.UpdateManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.shortvideo.search.ui.material.MaterialSearchFragment;
import com.zaltatro.shortvideoapp.common.UploadStatus;

public class ModuleProvider implements ModuleHelper {

    private ModuleProvider() {

    }

    /**
     * Holder idiom: the JVM initializes this nested class, and with it INSTANCE, only on the first
     * getInstance() call. Class-initialization locking keeps it to one instance even under
     * concurrent first calls.
     */
    private static class ModuleHolder {

        private static final ModuleProvider INSTANCE = new ModuleProvider();

    }

    public static ModuleProvider getInstance() {
        return ModuleHolder.INSTANCE;
    }

    @Override
    public Fragment getFragment() {
        // A new fragment is created on every call, so no two callers share one.
        return new MaterialSearchFragment();
}

    @Override
    public void open(Context context) {
        PageRouter.startLogin(context);
    }

    @Override
    public boolean isVisible() {
        // Reflects only UploadStatus; UpdateManager is not consulted here.
        return UploadStatus.isUploading();
    }

    @Override
    public boolean isReady() {
        return UpdateManager.getInstance().isEnabled();
    }

    @Override
    public void release() {
        UpdateManager.getInstance().requestSupport();
    }
}

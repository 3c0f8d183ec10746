package com.zaltatro.shortvideoapp.module.dynamicres;

/**
 * Entry for screens that show downloaded dynamic resources: where the animation files live and
 * whether the downloads are complete. The downloads themselves are run by
 * update.DynamicResManager.
 */
public final class DynamicResManager {

    private static final DynamicResManager INSTANCE = new DynamicResManager();

    private DynamicResManager() {
    }

    public static DynamicResManager getInstance() {
        return INSTANCE;
    }

    /**
     * Folder of the downloaded VIP/share animations.
     */
    public String getResDir() {
        return SvDyResDirs.getInstance().getVipAnimsDir();
    }

    public boolean isAllReady() {
        return com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager.getInstance().isAllReady();
    }
}

/*
 * Provides one process-wide object that answers IDyRes resource-path queries by delegating each
 * one to a single registered IDyRes. Until regiter supplies a delegate, every getter returns an
 * empty string, so callers can ask for paths before registration without a null check.
 */
package com.zaltatro.shortvideo.media.effect.dyres;

public class SvResManager implements IDyRes {

    private static SvResManager sManager;
    private IDyRes mDyRes;

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the inner one, taken under the lock, stops two threads that both saw null from each creating
     * an instance.
     */
    public static SvResManager getInstance() {
        if (sManager == null) {
            synchronized (SvResManager.class) {
                if (sManager == null) {
                    sManager = new SvResManager();
                }
            }
        }
        return sManager;
    }

    /**
     * A later call replaces the earlier delegate, and passing null makes every getter return an
     * empty string again.
     */
    public void regiter(IDyRes iDyRes) {
        mDyRes = iDyRes;
    }


    @Override
    public String getWatermarkDir() {
        return mDyRes != null ? mDyRes.getWatermarkDir() : "";
    }

    @Override
    public String getLookupDir() {
        return mDyRes != null ? mDyRes.getLookupDir() : "";
    }

    @Override
    public String getCostarDir() {
        return mDyRes != null ? mDyRes.getCostarDir() : "";
    }

    @Override
    public String getStLicencePath() {
        return mDyRes != null ? mDyRes.getStLicencePath() : "";
    }

    @Override
    public String getStArModelPath() {
        return mDyRes != null ? mDyRes.getStArModelPath() : "";
    }

    @Override
    public String getStBodyModelPath() {
        return mDyRes != null ? mDyRes.getStBodyModelPath() : "";
    }

    @Override
    public String getDjAudioDir() {
        return mDyRes != null ? mDyRes.getDjAudioDir() : "";
    }

    @Override
    public String getSvEffectDir() {
        return mDyRes != null ? mDyRes.getSvEffectDir() : "";
    }

    @Override
    public String getTempRootPath() {
        return mDyRes != null ? mDyRes.getTempRootPath() : "";
    }
}

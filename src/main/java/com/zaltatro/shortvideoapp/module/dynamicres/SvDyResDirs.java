/*
 * Builds the local paths of the dynamically downloaded effect resources. A lazily created
 * singleton holds one root under the app root directory, and each getter appends a fixed
 * subdirectory name to it. The licence and model getters search their subdirectory for the first
 * file with the wanted extension and fall back to the directory path when none is found. The temp
 * root is the one path that is not under this root.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.common.base.BaseConfig;
import com.zaltatro.shortvideo.common.util.SvLogger;
import com.zaltatro.shortvideo.media.effect.dyres.IDyRes;

import java.io.File;

public class SvDyResDirs implements IDyRes {

    private String dyResDir;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance;
     * the second null check inside the lock stops two threads from each creating one.
     */
    private static volatile SvDyResDirs instance;

    public static SvDyResDirs getInstance() {
        if (instance == null) {
            synchronized (SvDyResDirs.class) {
                if (instance == null) {
                    instance = new SvDyResDirs();
                }
            }
        }
        return instance;
    }

    protected SvDyResDirs() {
        // The root ends with a slash so the getters can append subdirectory names directly; it
        // names the same svdyres directory that SvResDownloader uses as its download root.
        dyResDir = BaseConfig.rootDir + "svdyres/";
        if (SvLogger.isDebug) {
            SvLogger.debug("SvDyResImpl mDyResDir = " + dyResDir);
        }
    }

    @Override
    public String getWatermarkDir() {
        return dyResDir + "andWatermark";
    }

    public String getLogoMarkDir() {
        return dyResDir + "andLogoMark";
    }

    @Override
    public String getLookupDir() {
        return dyResDir + "andLookup";
    }

    @Override
    public String getCostarDir() {
        return dyResDir + "andCostar";
    }

    @Deprecated
    @Override
    public String getStLicencePath() {
        return findFileByExt(dyResDir + "andStlic", ".lic");
    }

    @Deprecated
    @Override
    public String getStArModelPath() {
        return findFileByExt(dyResDir + "andSenseAR", ".model");
    }

    @Deprecated
    @Override
    public String getStBodyModelPath() {
        return findFileByExt(dyResDir + "andStBodyModel", ".model");
    }

    @Override
    public String getDjAudioDir() {
        return dyResDir + "andDj";
    }

    @Override
    public String getSvEffectDir() {
        return dyResDir + "andSveffect";
    }

    @Override
    public String getTempRootPath() {
        return ServiceConfig.svDir + "media_record/";
    }

    public String getFontDir() {
        return dyResDir + "andFont";
    }

    public String getFilterDir() {
        return dyResDir + "andFilterV2";
    }

    public String getVeiconDir() {
        return dyResDir + "andVeicon";
    }

    public String getVipAnimsDir() {
        return dyResDir + "andVipAnims";
    }

    public String getStLicenceV2Path() {
        return findFileByExt(dyResDir + "andStlicV2", ".lic");
    }

    public String getStArModelV2Path() {
        return findFileByExt(dyResDir + "andSenseARV2", ".model");
    }

    public String getFaceWhitePath() {
        // Built on getLookupDir, so this path moves if the lookup directory changes.
        return getLookupDir() + File.separator + "faceuwhite.png";
    }

    /**
     * Returns the path of the first file in dir ending with ext, or dir itself if there is none.
     */
    public static String findFileByExt(String dir, String ext) {
        File temp = new File(dir);
        if (temp.exists()) {
            // Takes the first match in the order File.list returns, which is unsorted, so a
            // directory holding two .lic files may give either one.
            for (String path : temp.list()) {
                if (path.endsWith(ext)) {
                    dir = dir + "/" + path;
                    return dir;
                }
            }
        }
        // Reached when the directory is missing or has no matching name, so callers get the
        // directory path itself: with an empty andStlic folder, the result is root + "andStlic".
        return dir;
    }

}

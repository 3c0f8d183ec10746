/*
 * Lazily created, process-wide holder of three typefaces read from font files in the
 * dynamic-resource font directory. The first getInstance call builds it from the application
 * context of the context it is given; later calls ignore their argument. The getters return
 * whatever loading produced, which can be null.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;

public class FontHelper {
    private String fontDir;
    private Context context;
    private Typeface arialTypeface;
    private Typeface wenYueTypeface;
    private Typeface dinTypeface;

    /**
     * Volatile so that a thread seeing a non-null instance outside the lock also sees its fully
     * constructed fields.
     */
    private static volatile FontHelper instance;

    private FontHelper(Context context) {
        this.context = context.getApplicationContext();
        fontDir = SvDyResDirs.getInstance().getFontDir();
        if (Logger.DEBUG) {
            Logger.debug("font dir=" + fontDir);
        }
        // The three loads share one try, so an exception on one file stops the ones after it and
        // leaves those typefaces null.
        try {
            arialTypeface = Typeface.createFromFile(fontDir + "/arial-rounded-mt-bold.ttf");
            wenYueTypeface = Typeface.createFromFile(fontDir + "/WenYue-XinQingNianTi-NC-W8.ttf");
            dinTypeface = Typeface.createFromFile(fontDir + "/din-medium.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FontHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FontHelper.class) {
                if (instance == null) {
                    instance = new FontHelper(context);
                }
            }
        }

        return instance;
    }

    public Typeface getArialTypeface() {
        return arialTypeface;
    }

    public Typeface getWenYueTypeface() {
        return wenYueTypeface;
    }

    public Typeface getDinTypeface() {
        return dinTypeface;
    }
}

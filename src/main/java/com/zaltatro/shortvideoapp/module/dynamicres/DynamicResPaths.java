package com.zaltatro.shortvideoapp.module.dynamicres;

/**
 * Entry to the folders of the downloaded dynamic resources (filters, watermarks, ...), which
 * SvDyResDirs lays out.
 */
public final class DynamicResPaths {

    private DynamicResPaths() {
    }

    public static SvDyResDirs getInstance() {
        return SvDyResDirs.getInstance();
    }
}

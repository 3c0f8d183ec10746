package com.zaltatro.fanxing.common.update;

/**
 * A newer version of the app offered by the update check: its version code, whether it must be
 * installed (forceUpdate 1), the URL of its install file and what is new in it.
 */
public class AppUpdate {
    public int newVersion;
    public int forceUpdate;
    public String setupFile;
    public String description;
}

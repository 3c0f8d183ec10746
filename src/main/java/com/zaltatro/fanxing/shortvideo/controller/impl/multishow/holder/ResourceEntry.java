/*
 * Immutable pair of a resource link and a local path; neither value is checked for null.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder;

public class ResourceEntry {
    public final String link;
    public final String localPath;


    public ResourceEntry(String link, String localPath) {
        this.link = link;
        this.localPath = localPath;
    }
}

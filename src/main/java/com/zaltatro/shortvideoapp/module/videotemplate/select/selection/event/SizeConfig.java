/*
 * Holds one public, mutable count of allowed items, which defaults to one.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event;

public class SizeConfig {

    /**
     * 允许的个数
     */
    public int count = 1;
}

/*
 * Plain holder of two public strings; videoFrom starts empty, recommendId null.
 */
package com.zaltatro.shortvideoapp.module.player.report;

public class RecommendInfo {

    public String videoFrom = "";
    public String recommendId;

}

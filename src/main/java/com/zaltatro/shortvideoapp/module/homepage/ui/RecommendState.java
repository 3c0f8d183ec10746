package com.zaltatro.shortvideoapp.module.homepage.ui;

/**
 * Shared flags of the recommend feed.
 */
public class RecommendState {

    /** True while a full-screen PlayerActivity is alive. */
    public static volatile boolean isPlayerActive = false;
}

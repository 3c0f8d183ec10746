/*
 * Carries a play URL; the constructor replaces the empty-string default with its argument.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class PlayUrlEvent {
    public String playUrl = "";

    public PlayUrlEvent(String playUrl){
        this.playUrl=playUrl;
    }
}

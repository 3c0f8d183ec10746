/*
 * Carries one integer share type, stored as given with no range check.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class ShareTypeEvent {
    public int shareType;

    public ShareTypeEvent(int shareType) {
        this.shareType = shareType;
    }
}

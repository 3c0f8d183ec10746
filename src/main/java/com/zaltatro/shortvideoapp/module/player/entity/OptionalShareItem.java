package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;

/**
 * The optional item of the player's share panel (shown outside the user's own lists): "not
 * interested" in the video.
 */
public class OptionalShareItem extends NotInterestedShareItem {

    public OptionalShareItem(Activity activity) {
        super(activity);
    }
}

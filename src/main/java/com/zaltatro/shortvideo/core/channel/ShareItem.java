package com.zaltatro.shortvideo.core.channel;

import android.app.Activity;

/**
 * A share channel of the platform SDKs; see {@link com.zaltatro.shortvideo.core.share.ShareItem}.
 */
public abstract class ShareItem extends com.zaltatro.shortvideo.core.share.ShareItem {

    public ShareItem(Activity activity) {
        super(activity);
    }
}

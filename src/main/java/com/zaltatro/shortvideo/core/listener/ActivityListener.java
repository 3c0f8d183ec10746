package com.zaltatro.shortvideo.core.listener;

/**
 * The share channels of an activity, as the app delegate provides them; see
 * {@link com.zaltatro.shortvideo.core.share.ActivityListener}.
 */
public interface ActivityListener extends com.zaltatro.shortvideo.core.share.ActivityListener {
}

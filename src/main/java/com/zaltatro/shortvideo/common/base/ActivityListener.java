package com.zaltatro.shortvideo.common.base;

import android.content.Intent;

/**
 * Receives the new intents of an activity (results that SDK screens send back as intents).
 */
public interface ActivityListener {

    void onNewIntent(Intent intent);
}

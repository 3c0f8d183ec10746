package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Intent;

/**
 * The publish page (SvPreUploadFragment) and its presenter, as the fragment drives it.
 */
public interface PublishContract {

    interface Presenter {
        /**
         * Where the page was opened from, for the statistics.
         */
        int getStatsSource();

        void init();

        void onKeyboardVisibleChanged(boolean visible);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onResume();
    }
}

package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

/**
 * The topic picker as its host page drives it: it follows the page's lifecycle and finishes the
 * page with the chosen topic ("topic" extra) or without one.
 */
public interface TopicController {

    void initView(View root);

    void onStart();

    void onResume();

    void onStop();

    void onRestart();

    void onReset();

    void onDestroyView();

    void onBackPressed();

    void onDetach();

    /**
     * Leaves without choosing (RESULT_CANCELED).
     */
    void cancelAndFinish();
}

package com.zaltatro.shortvideo.common.frame;

/**
 * Page lifecycle calls a page presenter receives: resume, the first and third page messages the
 * host activity relays (see BaseActivity's message steps), and destroy.
 */
public interface PageLifecycle {

    default void onResume() {
    }

    default void onMessageFirst() {
    }

    default void onMessageThird() {
    }

    default void onDestroy() {
    }
}

/*
 * Ignores every download event: each override has an empty body, and the paired default names
 * forward to these overrides, so they do nothing either.
 */
package com.zaltatro.shortvideo.common.download;

public class EmptyTaskListener implements TaskListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(Object target, int process) {
    }

    @Override
    public void onFinish(Object target, int state, String pathForSuccess, int err) {
    }

    @Override
    public void onStop() {
    }
}

/*
 * Callback with one no-argument method, onImportDone, signalling a finished import.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.callback;

public interface ImportCallback {

    void onImportDone();
}

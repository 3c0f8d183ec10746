/*
 * Single-method callback that delivers a result as a URI list and a path-string list.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener;

import android.net.Uri;

import java.util.List;

public interface ResultCallback {
    void onResult(List<Uri> uriList, List<String> pathList);
}

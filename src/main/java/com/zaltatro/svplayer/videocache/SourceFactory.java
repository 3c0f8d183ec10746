/*
 * Creates HttpUrlSource instances, either from a url with its storage or as a copy of an existing
 * HttpUrlSource.
 */
package com.zaltatro.svplayer.videocache;

import com.zaltatro.svplayer.videocache.sourcestorage.SourceInfoStorage;

public class SourceFactory {

    static Source createSource(String url, SourceInfoStorage sourceInfoStorage) {
        return  new HttpUrlSource(url, sourceInfoStorage);
    }

    static Source createSource(Source source) {
            if (source instanceof HttpUrlSource) {
            return new HttpUrlSource((HttpUrlSource) source);
            }
        // Any other Source type yields null.
        return null;
    }
}

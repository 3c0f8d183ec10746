package com.zaltatro.shortvideo.media.player.common;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;

import com.zaltatro.shortvideo.media.player.IMediaSource;

import java.io.IOException;

/**
 * A source given by its Uri (a file path or a content/http Uri). Only videos (type 0) have
 * extractors; the video and the audio are read from the same file.
 */
public class UriSource implements IMediaSource {
    private final Context mContext;
    private final Uri mUri;
    private final int mMediaType;

    public UriSource(Context context, Uri uri, int mediaType) {
        mContext = context;
        mUri = uri;
        mMediaType = mediaType;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    @Override
    public MediaExtractor getVideoExtractor() throws IOException {
        if (mMediaType != 0 || mUri == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        String scheme = mUri.getScheme();
        try {
            if (scheme == null || "file".equals(scheme)) {
                extractor.setDataSource(mUri.getPath());
            } else {
                extractor.setDataSource(mContext, mUri, null);
            }
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    @Override
    public MediaExtractor getAudioExtractor() throws IOException {
        return null;
    }
}

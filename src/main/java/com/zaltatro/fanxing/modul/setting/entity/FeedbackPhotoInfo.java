package com.zaltatro.fanxing.modul.setting.entity;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A photo attached to feedback or a report: where it was picked from (a uri, a bitmap or both),
 * its upload status (-1 not tried, 0 failed, 1 uploaded), its URL once uploaded, and whether the
 * item shows the retry mark.
 */
public class FeedbackPhotoInfo {
    private final Uri localUri;
    private final Bitmap bitmap;
    private int uploadStatus = -1;
    private String photoUrl;
    private boolean retry;

    public FeedbackPhotoInfo(Uri localUri, Bitmap bitmap) {
        this.localUri = localUri;
        this.bitmap = bitmap;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}

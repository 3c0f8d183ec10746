/*
 * Base task that binds itself to a session from a SessionProvider and gives subclasses shared
 * helpers. The constructor rejects a null provider, reads the session once into mSession and fixes
 * MAX_RETRY_COUNT to at least 1. getBundle wraps a freshly provided session under the key
 * "session", and updateStatus publishes a bundle together with a progress value. getMd5FileName
 * turns a file's hash from the subclass's getFileMd5 into a name such as "<md5>.jpg".
 */
package com.zaltatro.svpub.svImpl;

import android.os.Bundle;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.task.Task;

import java.io.Serializable;

public abstract class SvSessionTask2<T> extends Task {

    protected SessionProvider<T> mProvider;
    /**
     * Read once at construction; getBundle calls provide() again instead of using this field.
     */
    protected T mSession;
    public static final String JPG = "jpg";
    protected final int MAX_RETRY_COUNT;

    public SvSessionTask2(String taskName, SessionProvider<T> provider) {
        super(taskName);
        // The provider is checked before any use, so a null provider fails here with
        // IllegalArgumentException and no session is read.
        if(provider == null) {
            throw new IllegalArgumentException("ITaskStatesProvider can not be null!");
        }
        mProvider = provider;
        mSession = mProvider.provide();

        // at least one attempt
        int retry = mProvider.getRetryCount();
        if(retry <= 0){
            retry = 1;
        }
        MAX_RETRY_COUNT = retry;

    }

    protected Bundle getBundle() {
        Bundle bundle = new Bundle();
        T info = mProvider.provide();
        // A Parcelable session is stored as a Parcelable; any other value goes through the
        // Serializable cast below.
        if (info instanceof Parcelable) {
            bundle.putParcelable("session", Parcelable.class.cast(info));
        } else {
            bundle.putSerializable("session", (Serializable)info);
        }
        return bundle;
    }

	protected void updateStatus(int progress, Bundle bundle) {
        // The bundle is set before the progress is reported, so one call updates both.
        setInfo(bundle);
        onTaskProgress(progress);
	}

    protected abstract void logWhenError(String taskName, int errorCode, String errorMsg);
	protected abstract String getFileMd5(String filePath);
    /**
     * Returns null when the file does not exist or when hashing throws; for a hash "ab12" and
     * extension "jpg" the result is "ab12.jpg".
     */
    protected String getMd5FileName(String filePath, String extendName) {
        String fileName = null;
        try {
            if(FileUtils2.exists(filePath)){
                String md5 = getFileMd5(filePath);
                fileName = md5 + "." + extendName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }
}

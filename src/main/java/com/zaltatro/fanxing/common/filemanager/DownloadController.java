package com.zaltatro.fanxing.common.filemanager;

import android.content.Context;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads of templates and other files, over the same engine as FileDownloadManager. Its
 * listeners hear of each item's status change (onDownloaded) and of the hash of each item that
 * starts (onHashReceived).
 */
public class DownloadController {

    public interface DownloadListener {
        void onHashReceived(String hash);

        void onDownloaded(DownloadItem item);
    }

    private static volatile DownloadController instance;

    private final FileDownloadManager manager;
    private final Map<DownloadListener, FileDownloadManager.DownloadStatusListener> bridges =
            new ConcurrentHashMap<DownloadListener, FileDownloadManager.DownloadStatusListener>();

    private DownloadController(Context context) {
        manager = FileDownloadManager.getInstance(context);
    }

    public static DownloadController getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadController.class) {
                if (instance == null) {
                    instance = new DownloadController(context);
                }
            }
        }
        return instance;
    }

    public DownloadItem getItem(String hash) {
        return manager.getDownloadItem(hash);
    }

    public void download(String url, String hash, String savePath, int taskType) {
        manager.download(url, hash, savePath, taskType);
    }

    public void addListener(final DownloadListener listener) {
        if (listener == null || bridges.containsKey(listener)) {
            return;
        }
        FileDownloadManager.DownloadStatusListener bridge = new FileDownloadManager.DownloadStatusListener() {
            @Override
            public void onDownloadStatusChanged(DownloadItem item) {
                if (item.getStatus() == FileDownloadManager.STATUS_WAITING) {
                    listener.onHashReceived(item.getHash());
                }
                listener.onDownloaded(item);
            }

            @Override
            public void onDownloadRemoved(String hash) {
            }
        };
        bridges.put(listener, bridge);
        manager.addListener(bridge);
    }

    public void removeListener(DownloadListener listener) {
        if (listener == null) {
            return;
        }
        FileDownloadManager.DownloadStatusListener bridge = bridges.remove(listener);
        if (bridge != null) {
            manager.removeListener(bridge);
        }
    }
}

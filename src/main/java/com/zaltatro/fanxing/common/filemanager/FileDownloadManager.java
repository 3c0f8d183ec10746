package com.zaltatro.fanxing.common.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.AudioPlayProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads files in the background, one item per identifier (hash), and tells its listeners on
 * the main thread how each item goes. Item status: 1 done, 2 waiting, 3 cancelled, 4 failed,
 * 5 downloading (progress and size in bytes). Finished items are remembered across launches.
 */
public class FileDownloadManager {

    public static final int STATUS_DONE = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_DOWNLOADING = 5;

    /** errType of a failed item: network or server error, storage error, no URL for the song. */
    public static final int ERR_NETWORK = 1;
    public static final int ERR_STORAGE = 2;
    public static final int ERR_NO_URL = 3;

    public interface DownloadStatusListener {
        void onDownloadStatusChanged(DownloadItem item);

        void onDownloadRemoved(String hash);
    }

    private static final String PREFS = "fx_file_downloads";
    private static final String KEY_DONE = "done_items";

    private static volatile FileDownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<String, DownloadItem>();
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<String, Boolean>();
    private final List<DownloadStatusListener> listeners = new CopyOnWriteArrayList<DownloadStatusListener>();
    private final Gson gson = new Gson();

    protected FileDownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        loadDoneItems();
    }

    public static FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager(context);
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public DownloadItem getDownloadItem(String hash) {
        return TextUtils.isEmpty(hash) ? null : items.get(hash);
    }

    /**
     * Downloads url into the folder savePath under the name hash. A finished item whose file still
     * exists is reported done again at once; one already under way is left to run.
     */
    public void download(String url, String hash, String savePath, int taskType) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(hash)) {
            return;
        }
        DownloadItem existing = items.get(hash);
        if (existing != null) {
            int status = existing.getStatus();
            if (status == STATUS_DONE && existing.getPath() != null && new File(existing.getPath()).isFile()) {
                notifyChanged(existing);
                return;
            }
            if (status == STATUS_WAITING || status == STATUS_DOWNLOADING) {
                return;
            }
        }
        final DownloadItem item = new DownloadItem();
        item.setHash(hash);
        item.setUrl(url);
        item.setTaskType(taskType);
        item.setPath(new File(savePath, hash + extensionOf(url)).getAbsolutePath());
        start(item);
    }

    /**
     * Downloads a song by its hash: its play URL is asked from the server first. With overwrite
     * false a finished download of the same hash is reused.
     */
    public void downloadSong(final String hash, final String singer, final String songName, final String audioId,
                             boolean overwrite, final int taskType) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        DownloadItem existing = items.get(hash);
        if (!overwrite && existing != null && existing.getStatus() == STATUS_DONE
                && existing.getPath() != null && new File(existing.getPath()).isFile()) {
            notifyChanged(existing);
            return;
        }
        if (existing != null && (existing.getStatus() == STATUS_WAITING || existing.getStatus() == STATUS_DOWNLOADING)) {
            return;
        }
        final DownloadItem item = new DownloadItem();
        item.setHash(hash);
        item.setSinger(singer);
        item.setName(songName);
        item.setDisplayName(TextUtils.isEmpty(singer) ? songName : singer + " - " + songName);
        item.setTaskType(taskType);
        item.setStatus(STATUS_WAITING);
        items.put(hash, item);
        notifyChanged(item);
        new AudioPlayProtocol(context).requestAudioPlay(hash, null, audioId, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                String url = playUrlOf(data);
                if (TextUtils.isEmpty(url)) {
                    fail(item, ERR_NO_URL);
                    return;
                }
                item.setUrl(url);
                File dir = new File(context.getFilesDir(), "songs");
                item.setPath(new File(dir, hash + extensionOf(url)).getAbsolutePath());
                start(item);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                fail(item, ERR_NO_URL);
            }

            @Override
            public void onNetworkError() {
                fail(item, ERR_NETWORK);
            }
        });
    }

    /** Cancels the download of this url if it runs, deletes its file and forgets the item. */
    public void deleteDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        for (DownloadItem item : new ArrayList<DownloadItem>(items.values())) {
            if (url.equals(item.getUrl())) {
                final String hash = item.getHash();
                cancelled.put(hash, Boolean.TRUE);
                items.remove(hash);
                if (item.getPath() != null) {
                    new File(item.getPath()).delete();
                    new File(item.getPath() + ".tmp").delete();
                }
                saveDoneItems();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadStatusListener listener : listeners) {
                            listener.onDownloadRemoved(hash);
                        }
                    }
                });
            }
        }
    }

    private void start(final DownloadItem item) {
        final String hash = item.getHash();
        cancelled.remove(hash);
        item.setStatus(STATUS_WAITING);
        item.setProgress(0);
        items.put(hash, item);
        notifyChanged(item);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(item);
            }
        });
    }

    private void fetch(DownloadItem item) {
        String hash = item.getHash();
        File target = new File(item.getPath());
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            fail(item, ERR_STORAGE);
            return;
        }
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                fail(item, ERR_NETWORK);
                return;
            }
            item.setSize(connection.getContentLength());
            item.setStatus(STATUS_DOWNLOADING);
            notifyChanged(item);
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16 * 1024];
            int read;
            int done = 0;
            long lastNotify = 0;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled.containsKey(hash)) {
                    out.close();
                    out = null;
                    temp.delete();
                    item.setStatus(STATUS_CANCELLED);
                    notifyChanged(item);
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                item.setProgress(done);
                long now = System.currentTimeMillis();
                if (item.getSize() > 0 && now - lastNotify > 200) {
                    lastNotify = now;
                    notifyChanged(item);
                }
            }
            out.close();
            out = null;
            if (item.getSize() <= 0) {
                item.setSize(done);
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                fail(item, ERR_STORAGE);
                return;
            }
            item.setStatus(STATUS_DONE);
            item.setFinishResult(1);
            saveDoneItems();
            notifyChanged(item);
        } catch (Exception e) {
            temp.delete();
            fail(item, ERR_NETWORK);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadItem item, int errType) {
        item.setErrType(errType);
        item.setStatus(STATUS_FAILED);
        notifyChanged(item);
    }

    protected void notifyChanged(final DownloadItem item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStatusListener listener : listeners) {
                    listener.onDownloadStatusChanged(item);
                }
            }
        });
    }

    private static String extensionOf(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 6) {
            return path.substring(dot);
        }
        return "";
    }

    /** The first play URL of an audio play answer: {"url":[...]} or {"play":{"url":[...]}}. */
    private static String playUrlOf(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject play = json.optJSONObject("play");
            JSONArray urls = (play != null ? play : json).optJSONArray("url");
            if (urls != null && urls.length() > 0) {
                return urls.optString(0);
            }
            return (play != null ? play : json).optString("url", null);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadDoneItems() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_DONE, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<DownloadItem> list = gson.fromJson(json, new TypeToken<List<DownloadItem>>() {
            }.getType());
            if (list != null) {
                for (DownloadItem item : list) {
                    if (item != null && item.getHash() != null) {
                        items.put(item.getHash(), item);
                    }
                }
            }
        } catch (Exception ignored) {
            // A damaged list only loses the memory of finished downloads.
        }
    }

    private synchronized void saveDoneItems() {
        List<DownloadItem> done = new ArrayList<DownloadItem>();
        for (DownloadItem item : items.values()) {
            if (item.getStatus() == STATUS_DONE) {
                done.add(item);
            }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DONE, gson.toJson(done)).apply();
    }
}

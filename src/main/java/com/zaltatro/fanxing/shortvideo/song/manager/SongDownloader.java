package com.zaltatro.fanxing.shortvideo.song.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.LyricProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Gets a song's lyric as a local file (kept under the lyric folder, named by the song hash, so a
 * lyric is fetched once; the server's word-timed KRC in its text form, which the export's lyric
 * effect reads) and a song's accompaniment info.
 */
public class SongDownloader {

    public static final String LYRIC_DIR = ServiceConfig.svDir + "lyric/";

    private static final SongDownloader instance = new SongDownloader();

    /**
     * Hears the outcome of a lyric or accompaniment request; override what is asked for.
     */
    public abstract static class SongDownloadCallback {
        public void onLyricReady(String path, int lyricAdjustMs) {
        }

        public void onLyricFail() {
        }

        public void onInfoReady(AccompanyInfoEntity entity) {
        }

        public void onInfoFail() {
        }
    }

    private SongDownloader() {
    }

    public static SongDownloader getInstance() {
        return instance;
    }

    static File lyricFile(String hash) {
        return new File(LYRIC_DIR + Md5Utils.md5(hash) + ".krc");
    }

    public void downloadLyric(Context context, final String hash, String name, long durationMs,
                              final SongDownloadCallback callback) {
        if (TextUtils.isEmpty(hash)) {
            callback.onLyricFail();
            return;
        }
        final File file = lyricFile(hash);
        if (file.exists() && file.length() > 0) {
            callback.onLyricReady(file.getAbsolutePath(), 0);
            return;
        }
        new LyricProtocol(context).fetchLyric(hash, name, durationMs, new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                String content = jsonObject != null ? jsonObject.optString("content", "") : "";
                if (TextUtils.isEmpty(content) || !write(file, content)) {
                    callback.onLyricFail();
                } else {
                    callback.onLyricReady(file.getAbsolutePath(), jsonObject.optInt("adjust", 0));
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                callback.onLyricFail();
            }

            @Override
            public void onNetworkError() {
                callback.onLyricFail();
            }
        });
    }

    public void queryAccompanyInfo(Context context, String audioId, String hash, final SongDownloadCallback callback) {
        new LyricProtocol(context).fetchAccompany(audioId, hash, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                AccompanyInfoEntity entity = null;
                try {
                    entity = new Gson().fromJson(data, AccompanyInfoEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entity != null) {
                    callback.onInfoReady(entity);
                } else {
                    callback.onInfoFail();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                callback.onInfoFail();
            }

            @Override
            public void onNetworkError() {
                callback.onInfoFail();
            }
        });
    }

    private static boolean write(File file, String content) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

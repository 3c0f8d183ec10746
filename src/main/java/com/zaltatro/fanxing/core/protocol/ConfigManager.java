/*
 * Holds the app's configuration as one process-wide map from keys to values, filled first from a
 * JSON resource bundled in the APK and then overlaid by a JSON cache file on disk. Loading happens
 * once, under a lock, in one of two ways. initAsync queues the load on MainThreadExecutor and then
 * asks ConfigUpdater to fetch a newer remote configuration. checkPrepared loads on demand from a
 * worker thread. ConfigUpdater writes merged remote data to the cache through the file paths
 * exposed here, then calls refreshCache to reload it. Readers use getString and getInt, which fall
 * back to an empty string or zero.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 配置文件的访问入口将会统一得放在这里。
 */
public class ConfigManager {

    /**
     * A zero-length array used only as the monitor that serialises init, so concurrent callers
     * wait for one load instead of each reading the files.
     */
    private final byte[] lock;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ConfigManager instance;

    // 是否已经初始化完毕
    private volatile boolean ready;

    // 保存配置缓存文件
    private File cacheFile, tempFile;
    // 配置键值对
    private HashMap<FxConfigKey, ConfigValue> configMap;

    /**
     * 单例构造函数/
     */
    private ConfigManager() {
        lock = new byte[0];
        ready = false;
        configMap = new HashMap<FxConfigKey, ConfigValue>();
        cacheFile = null;
        tempFile = null;
    }

    /**
     * 获取单例
     * 
     * @return 单例
     */
    public static ConfigManager getInstance() {
        // The unsynchronised check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化缓存配置
     * 否则无法读取到最新的配置文件
     */
    public void initAsync() {
        // This is only a fast pre-check. init repeats the test under the lock, so queuing this
        // twice still loads the files once.
        if (!ready) {
            // 准备加载配置文件
            MainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // init must finish before fetchConfig, because the request sends the LAST_ID
                    // currently in the map and saveConfig compares against it. Before loading,
                    // that value would read as zero.
                    init();
                    // 然后更新配置
                    ConfigUpdater.fetchConfig();
                }
            });
        }
    }

    /**
     * 初始化处理
     */
    private void init() {
        synchronized (lock) {
            // Re-checked under the lock so that a caller who waited while another thread loaded
            // returns without reading the files again.
            if (ready) {
                return;
            }
            // 开始初始化
            Logger.i("FxConfigManager", "FxConfigKeyManager init");
            // 本地配置
            File cacheDir = AppGlobal.getApplication().getCacheDir();
            if (cacheDir == null) {
                cacheDir = new File("/data/data/com.zaltatro.shortvideoapp/cache");
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The cache file holds the merged remote configuration. ConfigUpdater writes the temp
            // file first and then renames it over the cache file.
            cacheFile = new File(cacheDir, "config");
            tempFile = new File(cacheDir, "config.tmp");

            // 加入APK生成时固定配置项
            loadRawConfig();
            // 加载已缓存的配置项
            loadCacheFile();
            // Set only after both loads. The bundled values go in first and the cached entries
            // after, so cached keys replace bundled ones. Setting this earlier would let
            // checkPrepared skip init while the map is still partial.
            ready = true;
        }
    }

    /**
     * <p>
     * 检查配置管理其是否已初始化完毕。<br/>
     * 尽量不要在业务代码中调用，而是在线程加载时调用。
     * </p>
     */
    public void checkPrepared() {
        // 采用阻塞调用，禁止在UI线程使用
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // checkPrepared may block on the init lock while files are read, so calls from the UI
            // thread are rejected outright.
            throw new IllegalStateException("cannot call checkPrepared in UI thread ");
        }

        // Loads synchronously here, or waits on the lock while another thread's init finishes.
        if (!ready) {
            init();
        }
    }

    /**
     * 加载APK固有配置项
     */
    private void loadRawConfig() {
        // 读取内存配置文件
        try {
            Context ctx = AppGlobal.getApplication();
            Resources res = ctx.getResources();
            InputStream raw = res.openRawResource(ServiceConfig.CONFIG_RAW_ID);
            JsonReader reader = new JsonReader(new InputStreamReader(raw, "UTF-8"));
            // Only a top-level JSON object is read. A nested object or array makes nextString
            // throw, which ends the load through the catch. Members already put into the map stay
            // there.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    this.putValue(reader.nextName(), reader.nextString());
                }
                reader.endObject();
            }
            reader.close();
        } catch (Exception ex) {
            // After a failure here, init still goes on to the cache file and marks the manager
            // ready.
            ex.printStackTrace();
        }
    }

    /**
     * 加载配置缓存文件
     */
    private void loadCacheFile() {
        // 读取磁盘缓存配置文件
        try {
            // A missing cache file is normal before the first successful remote update; only the
            // bundled values are then used.
            if (cacheFile != null && cacheFile.exists()) {
                InputStream raw = new FileInputStream(cacheFile);
                JsonReader reader = new JsonReader(new InputStreamReader(raw, "UTF-8"));
                try {
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    // Entries are staged in a separate map, so a rejected file contributes
                    // nothing, not even the keys read before the rejection.
                    HashMap<FxConfigKey, ConfigValue> temp = new HashMap<FxConfigKey, ConfigValue>();
                    boolean needsDelete = false;
                    while (reader.hasNext()) {
                        String nameVal = reader.nextName();
                        String strVal = reader.nextString();
                        if (TextUtils.isEmpty(nameVal)) {
                            continue;
                        }
                        // 如果遇到版本来迭者，且版本号偏低，
                        // 抛弃该配置文件
                        if (nameVal.equals(ConfigKeys.LAST_ID.toString())) {
                            // During init, getInt reads the bundled value, because the cache is
                            // not merged yet. Example: bundled LAST_ID 12 and cached 9 means the
                            // cache is older, so it is deleted. A non-numeric value makes parseInt
                            // throw, which aborts this load through the outer catch.
                            int lastid = Integer.parseInt(strVal);
                            int defaultSinceid = getInt(ConfigKeys.LAST_ID);
                            if (lastid < defaultSinceid) {
                                // 删除已更旧的配置文件
                                Logger.warn("FxConfigManager", "delete old config cache file lastid:" + lastid + " defaultSinceid:"
                                        + defaultSinceid);
                                needsDelete = true;
                                break;
                            }
                        } else if (nameVal.equals(ConfigKeys.CHANNEL_ID.toString())) {
                            // 检查渠道不一致的情况
                            String curChannelid = AppGlobal.getChannelId();
                            // A cache written under a different channel id than the running app's
                            // is discarded.
                            if (!curChannelid.equals(strVal)) {
                                Logger.warn("FxConfigManager", "delete old config cache file channelid:" + strVal + " curChannelid:"
                                        + curChannelid);
                                needsDelete = true;
                                break;
                            }
                        }
                        // The version and channel entries themselves are kept too once they pass
                        // their checks.
                        temp.put(new FxConfigKey(nameVal), new ConfigValue(strVal));
                    }
                    if (!needsDelete) {
                        // A file that lacks the channel entry entirely is also deleted, so only
                        // files carrying it are merged.
                        if (temp.containsKey(ConfigKeys.CHANNEL_ID)) {
                            // Cached values overwrite bundled ones for shared keys. Keys found
                            // only in the bundled config remain.
                            configMap.putAll(temp);
                        } else {
                            Logger.warn("FxConfigManager", "delete old config cache file not channelid");
                            FileUtils2.deleteFile(cacheFile.getPath());
                        }
                    } else {
                        FileUtils2.deleteFile(cacheFile.getPath());
                    }

                    reader.endObject();
                }
                } finally {
                // The finally block closes the reader even when a parse error goes on to the outer
                // catch.
                reader.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty or null keys are dropped. An empty or null value is still stored, and its ConfigValue
     * then yields "".
     */
    private void putValue(String key, String val) {
        if (null != configMap && !TextUtils.isEmpty(key)) {
            configMap.put(new FxConfigKey(key), new ConfigValue(val));
        }
    }

    /**
     * Package-private accessor used by ConfigUpdater; it returns null until init has run.
     */
    File getCacheFile() {
        return cacheFile;
    }

    File getTempFile() {
        return tempFile;
    }

    /**
     * 获取配置字符串
     * 
     * @param key 配置键值
     * @return 配置字符串
     */
    public String getString(FxConfigKey key) {
        if (key != null) {
            ConfigValue val = configMap.get(key);
            if (val != null) {
                return val.getValue();
            }
        }
        // Both a null key and a missing key give "", so callers cannot tell an unset value from an
        // empty one.
        return "";
    }

    /**
     * 获取配置整数值
     * 
     * @param key 配置键值
     * @return 配置整数
     */
    public int getInt(FxConfigKey key) {
        int val = 0;
        try {
            // A missing key gives "", which parseInt rejects, so absent or non-numeric values both
            // return 0.
            String config = this.getString(key);
            val = Integer.parseInt(config);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * 加载配置内存缓存
     */
    public void refreshCache() {
        // Merges the cache file over the current map without clearing it. Keys present in the file
        // are replaced, and keys no longer in the file keep their old values. The version and
        // channel checks run again against the in-memory LAST_ID.
        loadCacheFile();
        Logger.debug("FxConfigManager", "更新内存缓存");
    }
}

/*
 * Fetches the remote configuration, decodes it and merges it into the on-disk cache that
 * ConfigManager reads. fetchConfig sends a ConfigRequest. On success, the response's hex string is
 * decoded by ConfigDecryptor and handed with its version id to saveConfig. saveConfig acts only
 * when that version is higher than the one in memory. It merges new keys over the old cache,
 * writes the result to a temporary file, swaps it in for the cache and asks ConfigManager to
 * reload. Network errors and server failures are ignored, so the current configuration stays in
 * effect.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置更新器
 */
public class ConfigUpdater {

    /**
     * 请求远程配置，并更新
     */
    public static void fetchConfig() {
        // 发起配置请求
        ConfigRequest request = new ConfigRequest(AppGlobal.getApplication());
        request.fetch(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                // Expects a JSON object with an integer "lastid" and a string "config". A missing
                // field or wrong type throws JSONException, and the update is dropped.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        int lastid = jsonObj.getInt("lastid");
                        String crypt = jsonObj.getString("config");
                        // An empty "config" saves nothing, even when "lastid" is newer.
                        if (!TextUtils.isEmpty(crypt)) {
                            String profile = ConfigDecryptor.decrypt(crypt);
                            saveConfig(lastid, profile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // do nothing
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // do nothing
            }
        });
    }

    /**
     * 配置解密器
     */
    static class ConfigDecryptor {

        // 解密密钥
        private static final byte[] decryptKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        /**
         * Reads the input as hex, two characters per byte, and XORs each byte with the key byte at
         * the same index modulo the key length, so the key repeats. The bytes are then decoded as
         * UTF-8. With odd input length the last character is ignored, because length / 2 rounds
         * down. A non-hex pair makes parseInt throw, and the method returns null.
         */
        public static String decrypt(String profile) {
            try {
                // 16进制字符串转字节数组，每两个字符为一个字节
                byte[] result = new byte[profile.length() / 2];
                for (int i = 0; i < result.length; i++) {
                    // 取两个字符并按16进制解析
                    String sChar = profile.substring(i * 2, i * 2 + 2);
                    // Two hex digits already lie in 0..255; the mask and casts just turn that into
                    // a signed byte.
                    int iChar = 0xff & Integer.parseInt(sChar, 16);
                    byte bChar = (byte) iChar;
                    result[i] = (byte) (bChar ^ decryptKey[i % decryptKey.length]);
                }
                return new String(result, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 缓存配置值更新
     * 
     * @param lastid 本次的服务器配置版本号
     * @param profile 配置键值对字符串
     * @return 配置值更新状态
     */
    private static boolean saveConfig(int lastid, String profile) {

        try {
            // 如果有版本更新
            if (lastid > ConfigManager.getInstance().getInt(ConfigKeys.LAST_ID)) {
                // 写到本地文件
                File cacheFile = ConfigManager.getInstance().getCacheFile();
                File tmpFile = ConfigManager.getInstance().getTempFile();
                JSONObject jObject = null;

                // A temp file left over from an earlier interrupted write is removed before a new
                // one is written.
                if (tmpFile != null && tmpFile.exists()) {
                    FileUtils2.deleteFile(tmpFile.getPath());
                }

                // 解析原来缓存配置文件的内容
                String oldConfig = null;
                if (cacheFile != null && cacheFile.exists()) {
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined with no separator. JSON allows no raw line breaks inside
                    // strings, so the joined text parses to the same object.
                    BufferedReader br = new BufferedReader(new FileReader(cacheFile));
                    String content = null;
                    do {
                        content = br.readLine();
                        if (content != null) {
                            sb.append(content);
                        }
                    } while (content != null);
                    br.close();
                    oldConfig = sb.toString();
                }
                if (!TextUtils.isEmpty(oldConfig)) {
                    // 合并原文件与新的配置文件
                    jObject = new JSONObject(oldConfig);
                    JSONObject appendJson = new JSONObject(profile);
                    Iterator<String> appKeys = appendJson.keys();
                    while (appKeys.hasNext()) {
                        String key = appKeys.next();
                        Object value = appendJson.get(key);
                        jObject.put(key, value);
                    }
                } else {
                    // 没有旧配置，直接使用新配置
                    jObject = new JSONObject(profile);
                }

                // The version and channel are stored in the file so that loadCacheFile can later
                // reject it when the bundled version is higher or the channel differs.
                jObject.put("lastid", lastid);
                jObject.put("channelid", AppGlobal.getChannelId());
                // The merged JSON is fully written and closed in the temp file before the existing
                // cache is deleted and the temp file renamed into its place.
                BufferedWriter write = new BufferedWriter(new FileWriter(tmpFile));
                write.write(jObject.toString());
                write.close();
                if (cacheFile != null && cacheFile.exists()) {
                    FileUtils2.deleteFile(cacheFile.getPath());
                }
                // The in-memory reload happens only after a successful rename. Otherwise this
                // returns false, and the merged data stays in the temp file.
                if (tmpFile.renameTo(cacheFile)) {
                    // 重置内存缓存
                    ConfigManager.getInstance().refreshCache();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}

/*
 * Holds a host key, a version and a list of URL hosts, and converts them to and from JSON with the
 * keys host_key, version and url_hosts. The url_hosts key holds an array of objects, each with one
 * url_host string. toJson writes the same layout that the string constructor reads.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostConfig {

    public String hostKey;
    public int version;
    public List<String> urlHosts;

    public HostConfig(String hostKey, int version, List<String> urlHosts) {
        this.hostKey = hostKey;
        this.version = version;
        this.urlHosts = urlHosts;
    }

    /**
     * On a null or empty string, or on text that is not a JSON object, no field is set, so hostKey
     * and urlHosts stay null and version stays 0.
     */
    public HostConfig(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                hostKey = root.optString("host_key");
                // A missing or non-numeric version reads as -1, which differs from the 0 left when
                // parsing is skipped.
                version = root.optInt("version", -1);
                JSONArray jsonUrlHosts = root.optJSONArray("url_hosts");
                // urlHosts stays null when the array is missing or empty. Entries that are not
                // objects, or that have an empty url_host, are dropped, so
                // [{"url_host":""},{"url_host":"a"}] gives ["a"].
                if (jsonUrlHosts != null && jsonUrlHosts.length() > 0) {
                    urlHosts = new ArrayList<>();
                    for (int i = 0; i < jsonUrlHosts.length(); i++) {
                        JSONObject item = jsonUrlHosts.optJSONObject(i);
                        if (item != null && !TextUtils.isEmpty(item.optString("url_host"))) {
                            urlHosts.add(item.optString("url_host"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String toJson() {

        String jsonStr = null;
        try {
            JSONObject root = new JSONObject();
            // A null host key is written as an empty string, so host_key is always a string in the
            // output.
            root.put("host_key", TextUtils.isEmpty(hostKey) ? "" : hostKey);
            root.put("version", version);
            JSONArray jsonUrlHosts = new JSONArray();
            // A null list is written as an empty url_hosts array, and reading that back leaves
            // urlHosts null, because empty arrays are skipped.
            if (urlHosts != null) {
                for (int i = 0; i < urlHosts.size(); i++) {
                    jsonUrlHosts.put(new JSONObject().put("url_host", urlHosts.get(i)));
                }
            }
            root.put("url_hosts", jsonUrlHosts);
            jsonStr = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if a JSONException was caught while building the object.
        return jsonStr;
    }
}

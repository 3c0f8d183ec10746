package com.zaltatro.fanxing.core.ack.retry;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.HostConfig;
import com.zaltatro.fanxing.core.ack.entity.RetryConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络重试管理：每个域名可配置备用域名（{@link HostConfig}），请求失败时按顺序换用备用域名重试。
 * <p>
 * getRetryModes(url) gives one mode per host to try, the healthiest host first; it is null when no
 * backups are configured for the URL's host, and then the request is sent once as written.
 * Results are counted per host in a {@link RetryConfigInfo} (records[0] successes, [1] failures,
 * [2] failures in a row); a host that has failed three times in a row goes behind its backups
 * until it succeeds again.
 */
public class AckRetryManager {

    private static final int FAILS_IN_A_ROW_TO_DEMOTE = 3;
    private static final int MAX_RECENT_URLS = 50;

    private static volatile AckRetryManager instance;

    private final Map<String, HostConfig> hostConfigs = new LinkedHashMap<String, HostConfig>();
    private final RetryConfigInfo stats = new RetryConfigInfo();
    private final List<String> recentUrls = new ArrayList<String>();

    private AckRetryManager() {
    }

    public static AckRetryManager getInstance() {
        if (instance == null) {
            synchronized (AckRetryManager.class) {
                if (instance == null) {
                    instance = new AckRetryManager();
                }
            }
        }
        return instance;
    }

    /** Sets the backup hosts of a host (config.hostKey); a newer version replaces an older one. */
    public synchronized void setHostConfig(HostConfig config) {
        if (config == null || TextUtils.isEmpty(config.hostKey)) {
            return;
        }
        HostConfig old = hostConfigs.get(config.hostKey);
        if (old == null || old.version <= config.version) {
            hostConfigs.put(config.hostKey, config);
        }
    }

    public synchronized HostConfig getHostConfig(String host) {
        return hostConfigs.get(host);
    }

    /** Remembers a URL the app has requested (the most recent ones are kept). */
    public synchronized void addUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        recentUrls.remove(url);
        recentUrls.add(url);
        while (recentUrls.size() > MAX_RECENT_URLS) {
            recentUrls.remove(0);
        }
    }

    public synchronized List<String> getRecentUrls() {
        return new ArrayList<String>(recentUrls);
    }

    public synchronized List<AckRetryMode> getRetryModes(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HostConfig config = hostConfigs.get(host);
        if (config == null || config.urlHosts == null || config.urlHosts.isEmpty()) {
            return null;
        }
        List<String> hosts = new ArrayList<String>();
        hosts.add(host);
        for (String h : config.urlHosts) {
            if (!TextUtils.isEmpty(h) && !hosts.contains(h)) {
                hosts.add(h);
            }
        }
        List<String> healthy = new ArrayList<String>();
        List<String> demoted = new ArrayList<String>();
        for (String h : hosts) {
            if (failsInARow(h) >= FAILS_IN_A_ROW_TO_DEMOTE) {
                demoted.add(h);
            } else {
                healthy.add(h);
            }
        }
        healthy.addAll(demoted);
        List<AckRetryMode> modes = new ArrayList<AckRetryMode>(healthy.size());
        AckRetryMode previous = null;
        for (String h : healthy) {
            String modeUrl = h.equals(host) ? url : uri.buildUpon().encodedAuthority(withPort(h, uri)).build().toString();
            AckRetryMode mode = new AckRetryMode(this, modeUrl, h, previous);
            modes.add(mode);
            previous = mode;
        }
        return Collections.unmodifiableList(modes);
    }

    private static String withPort(String host, Uri uri) {
        if (host.contains(":") || uri.getPort() < 0) {
            return host;
        }
        return host + ":" + uri.getPort();
    }

    synchronized void reportSuccess(AckRetryMode.Record record) {
        RetryConfigInfo.RetryRecord r = recordOf(record.host);
        r.records[0]++;
        r.records[2] = 0;
    }

    synchronized void reportFailure(AckRetryMode.Record record, Exception e) {
        RetryConfigInfo.RetryRecord r = recordOf(record.host);
        r.records[1]++;
        r.records[2]++;
    }

    /** Success/failure counts per host so far. */
    public synchronized RetryConfigInfo getStats() {
        return stats;
    }

    private int failsInARow(String host) {
        for (RetryConfigInfo.RetryRecord r : stats.records) {
            if (TextUtils.equals(r.domain, host)) {
                return r.records[2];
            }
        }
        return 0;
    }

    private RetryConfigInfo.RetryRecord recordOf(String host) {
        for (RetryConfigInfo.RetryRecord r : stats.records) {
            if (TextUtils.equals(r.domain, host)) {
                return r;
            }
        }
        RetryConfigInfo.RetryRecord r = new RetryConfigInfo.RetryRecord(host);
        stats.records.add(r);
        return r;
    }
}

/*
 * Mutable per-network settings: a name, a map from service id to version, a map from URL host to
 * version, and the last ISP and area values recorded. A missing or empty service map is replaced
 * by a fixed default set. URL hosts are added lazily, and each host keeps the first version given
 * for it.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {

    private String networkName;
    /**
     * Keys are service ids and values are their versions.
     */
    private SparseIntArray serviceIds;
    private Map<String, Integer> urlHostMap;
    private int lastIsp;
    /**
     * lastIsp and lastArea are 0 until their setters are called.
     */
    private int lastArea;

    public NetworkConfig(String networkName) {
        this(networkName, null);
    }

    public NetworkConfig(String networkName, SparseIntArray serviceIds) {
        this(networkName, serviceIds, null);
    }

    public NetworkConfig(String networkName, SparseIntArray serviceIds, HashMap<String, Integer> urlHostMap) {
        this.networkName = networkName;
        // A null or empty map is replaced by three default ids, so serviceIds is non-null from
        // construction on.
        if (serviceIds == null || serviceIds.size() == 0) {
            // default service ids, each at version 1
            this.serviceIds = new SparseIntArray();
            this.serviceIds.put(108, 1);
            this.serviceIds.put(10000, 1);
            this.serviceIds.put(10001, 1);
        } else {
            // The caller's map is kept by reference, so later changes made through either
            // reference are shared.
            this.serviceIds = serviceIds;
        }
        // May stay null until addUrlHost is first called, so getUrlHostMap can return null.
        this.urlHostMap = urlHostMap;
    }

    public void setNetworkName(String mNetworkName) {
        this.networkName = mNetworkName;
    }

    public void setLastIsp(int lastIsp) {
        this.lastIsp = lastIsp;
    }

    public void setLastArea(int lastArea) {
        this.lastArea = lastArea;
    }

    /**
     * Replaces any version already stored for the id.
     */
    public void putServiceVersion(int serviceId, int version) {
        serviceIds.put(serviceId, version);
    }

    public void addUrlHost(String url, int version) {
        if (urlHostMap == null) {
            urlHostMap = new HashMap<>();
        }
        // An existing host keeps its first version: addUrlHost("a", 1) followed by addUrlHost("a",
        // 2) leaves "a" mapped to 1.
        if (!urlHostMap.containsKey(url)) {
            urlHostMap.put(url, version);
        }
    }

    public SparseIntArray getServiceIds() {
        return serviceIds;
    }

    public Map<String, Integer> getUrlHostMap() {
        return urlHostMap;
    }

    public int getLastIsp() {
        return lastIsp;
    }

    public int getLastArea() {
        return lastArea;
    }

    public String getNetworkName() {
        return networkName;
    }
}

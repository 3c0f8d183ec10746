/*
 * Keeps protocol request objects grouped under string tags in a process-wide singleton. register
 * creates a tag's list on first use and appends to it; unregister removes one entry from it.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 协议请管理器。
 * 用于管理请求过程中的 所有请求动作。
 */
public class ProtocolRegistry {
    private static ProtocolRegistry instance;

    /**
     * 全局协议请求器，以标签分组保存。
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<BaseProtocol>> protocolsByTag;

    /**
     * 构造函数。
     */
    private ProtocolRegistry() {
        protocolsByTag = new ConcurrentHashMap<String, CopyOnWriteArrayList<BaseProtocol>>();
    }

    /**
     * 取协议请求管理器的单例。
     */
    public static ProtocolRegistry getInstance() {
        // Double-checked creation, so only the first callers take the class lock.
        if (instance == null) {
            synchronized (ProtocolRegistry.class) {
                if (instance == null) {
                    instance = new ProtocolRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册一个协议请求。
     * 
     * @param r 协议请求对象
     * @param tag 协议请求的标签
     */
    public void register(BaseProtocol r, String tag) {
        // Requests with a null or empty tag are silently not registered.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        CopyOnWriteArrayList<BaseProtocol> all = protocolsByTag.get(tag);
        if (all == null) {
            // The second lookup under the lock stops two threads from each creating a list for the
            // same tag, where one list and its entries would be overwritten.
            synchronized (protocolsByTag) {
                all = protocolsByTag.get(tag);
                if (all == null) {
                    all = new CopyOnWriteArrayList<BaseProtocol>();
                    protocolsByTag.put(tag, all);
                }
            }
        }
        // CopyOnWriteArrayList allows duplicates. Registering the same object twice stores it
        // twice, and each unregister removes one occurrence.
        all.add(r);
    }

    /**
     * 解除协议请求注册
     * 
     * @param r 协议请求
     * @param tag 标签
     */
    public void unregister(BaseProtocol r, String tag) {
        CopyOnWriteArrayList<BaseProtocol> all = protocolsByTag.get(tag);
        if (all != null) {
            // The tag's list stays in the map even after its last entry is removed.
            all.remove(r);
        }
    }

}

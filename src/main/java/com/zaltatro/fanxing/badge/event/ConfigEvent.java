/*
 * Carries the key of a badge that was just added or removed, in config; receivers then ask
 * BadgeManager whether that key is still set.
 */
package com.zaltatro.fanxing.badge.event;

/**
 * 红点内容变化事件。<br/>
 * 该事件会在{@link com.zaltatro.fanxing.badge.manager.BadgeManager#addKey(String)}和
 * {@link com.zaltatro.fanxing.badge.manager.BadgeManager#removeKey(String)}时触发，参数为key。
 * 接收方通过{@link com.zaltatro.fanxing.badge.manager.BadgeManager#containsKey(String)}判断是否存在，来决定显示和隐藏红点
 */
public class ConfigEvent {
    public String config;

    public ConfigEvent(String config) {
        this.config = config;
    }
}

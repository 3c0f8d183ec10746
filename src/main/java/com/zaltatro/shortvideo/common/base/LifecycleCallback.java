package com.zaltatro.shortvideo.common.base;

/**
 * A page part that takes the whole lifecycle of its host, memory and back-key events
 * included; the hooks are those of {@link ActivityDelegate}.
 */
public interface LifecycleCallback extends ActivityDelegate {
}

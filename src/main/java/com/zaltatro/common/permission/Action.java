package com.zaltatro.common.permission;

/**
 * Result callback of a runtime permission request: receives the permissions that were asked for.
 */
public interface Action<T> {
    void onResult(T data);
}

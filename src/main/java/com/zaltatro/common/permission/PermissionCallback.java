package com.zaltatro.common.permission;

/**
 * Result callback of a permission or install request: receives the requested permissions (or the
 * file that was to be installed).
 */
public interface PermissionCallback<T> {
    void onAction(T data);
}

/*
 * Single-method callback interface that implementers use to react when a clear happens.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener;

public interface ActionListener {
    /**
     * 清空动作
     */
    void onCleared();
}

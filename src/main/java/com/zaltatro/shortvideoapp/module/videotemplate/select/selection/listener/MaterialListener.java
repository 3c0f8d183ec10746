package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

/**
 * 监听选中和取消的回调
 */
public interface MaterialListener {
    /**
     * 选择完成
     */
    void onSelected(List<MaterialItem> items, Context context);

    /**
     * 选择取消
     */
    void onCancel();

    /**
     * Called when the page goes away; the adapter makes this and onCancel optional.
     */
    void onDismiss();

    /**
     * Called each time the picked items change while the page is open; optional.
     */
    default void onChanged() {
    }
}

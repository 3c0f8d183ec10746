/*
 * Gives MaterialListener empty onDismiss and onCancel bodies, so subclasses need only implement
 * onSelected.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener;

public abstract class MaterialListenerAdapter implements MaterialListener {
    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel() {
    }
}

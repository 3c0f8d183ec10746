package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.entity;

/**
 * State of one template cell kept across pages in VideoTemplateCache (the template shown and
 * the position it had in its list).
 */
public class HolderData {

    public String templateId;
    public int position;

    public HolderData() {
    }

    public HolderData(String templateId, int position) {
        this.templateId = templateId;
        this.position = position;
    }
}

package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter;

/**
 * The template page as the template presenter knows it (VideoTemplateDelegate implements it).
 */
public interface SvVideoTemplateDelegate {
}

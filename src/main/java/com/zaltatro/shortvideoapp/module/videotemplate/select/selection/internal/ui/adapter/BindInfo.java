package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

public class BindInfo {
}

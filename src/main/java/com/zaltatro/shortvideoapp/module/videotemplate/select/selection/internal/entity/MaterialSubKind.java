package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

public class MaterialSubKind {
}

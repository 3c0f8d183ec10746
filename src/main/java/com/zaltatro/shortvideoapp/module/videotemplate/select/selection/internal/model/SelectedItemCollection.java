package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

public class SelectedItemCollection extends AbstractSelectionCollection {
}

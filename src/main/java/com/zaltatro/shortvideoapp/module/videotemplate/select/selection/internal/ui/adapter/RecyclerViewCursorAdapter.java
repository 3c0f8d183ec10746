package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

public abstract class RecyclerViewCursorAdapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder> extends android.support.v7.widget.RecyclerView.Adapter<VH> {
}

package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

/**
 * One row of a classification group's grid: either the date label of a day or one item of it.
 */
public class MaterialSubKind {

    public boolean isDateLabel;
    /** Start of the day (ms) the row belongs to. */
    public long dateTime;
    /** The item of a media row; null for a date label. */
    public MaterialItem materialItem;
    /** Position among the media rows (labels skipped), set by the adapter. */
    public int pos;

    public static MaterialSubKind dateLabel(long dateTime) {
        MaterialSubKind kind = new MaterialSubKind();
        kind.isDateLabel = true;
        kind.dateTime = dateTime;
        return kind;
    }

    public static MaterialSubKind media(long dateTime, MaterialItem item) {
        MaterialSubKind kind = new MaterialSubKind();
        kind.dateTime = dateTime;
        kind.materialItem = item;
        return kind;
    }
}

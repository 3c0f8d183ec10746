package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One group of the smart classification of the user's media (for example the pictures and
 * videos taken at one place or on one trip), newest first.
 */
public class MaterialKind {

    /** Kind of group, reported with the statistics. */
    public int mCategory;
    /** Time (ms) the group stands for, usually its newest item. */
    public long mDate;
    /** Place the items were taken, when known. */
    public String addressStr;
    public List<MaterialItem> mMaterialItems = new ArrayList<>();
    public int videoCount;

    public MaterialKind() {
    }

    public MaterialKind(int category, long date) {
        this.mCategory = category;
        this.mDate = date;
    }

    /**
     * Adds an item, keeping videoCount in step.
     */
    public void addItem(MaterialItem item) {
        if (item == null) {
            return;
        }
        mMaterialItems.add(item);
        if (item.isVideo()) {
            videoCount++;
        }
        if (item.dateTaken > mDate) {
            mDate = item.dateTaken;
        }
    }

    public List<MaterialItem> getImageList() {
        List<MaterialItem> list = new ArrayList<>();
        for (MaterialItem item : mMaterialItems) {
            if (item.isImage()) {
                list.add(item);
            }
        }
        return list;
    }

    public List<MaterialItem> getVideoList() {
        List<MaterialItem> list = new ArrayList<>();
        for (MaterialItem item : mMaterialItems) {
            if (item.isVideo()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The items grouped by the day they were taken (key: start of that day in ms), in the order
     * of the item list.
     */
    public Map<Long, List<MaterialItem>> getMaterialDataInMap() {
        Map<Long, List<MaterialItem>> map = new LinkedHashMap<>();
        for (MaterialItem item : mMaterialItems) {
            long day = startOfDay(item.dateTaken);
            List<MaterialItem> list = map.get(day);
            if (list == null) {
                list = new ArrayList<>();
                map.put(day, list);
            }
            list.add(item);
        }
        return map;
    }

    /**
     * The rows of the group's grid: a date label before the items of each day.
     */
    public List<MaterialSubKind> getSubClassifyData() {
        List<MaterialSubKind> rows = new ArrayList<>();
        for (Map.Entry<Long, List<MaterialItem>> entry : getMaterialDataInMap().entrySet()) {
            rows.add(MaterialSubKind.dateLabel(entry.getKey()));
            for (MaterialItem item : entry.getValue()) {
                rows.add(MaterialSubKind.media(entry.getKey(), item));
            }
        }
        return rows;
    }

    public static long startOfDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

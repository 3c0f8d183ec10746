/*
 * Holds one speed choice, made of a list position, a speedId and a label; getSpeedItems builds the
 * five choices from slowest to fastest.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.model;

import java.util.ArrayList;
import java.util.List;

public class SpeedItem {

    public int index;
    public int speedId;
    public String description;

    public static SpeedItem create(int index, int speedId, String desc) {
        SpeedItem entity = new SpeedItem();
        entity.index = index;
        entity.speedId = speedId;
        entity.description = desc;
        return entity;
    }

    /**
     * index follows list order 0–4, but speedId does not. For example, "标准" is at index 2 with
     * speedId 0, so the two values must not be used for each other.
     */
    public static List<SpeedItem> getSpeedItems() {
        List<SpeedItem> list = new ArrayList<>();
        list.add(create(0, 4, "极慢"));
        list.add(create(1, 3, "慢"));
        list.add(create(2, 0, "标准"));
        list.add(create(3, 2, "快"));
        list.add(create(4, 1, "极快"));
        return list;
    }
}

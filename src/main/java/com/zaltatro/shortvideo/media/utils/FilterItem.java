/*
 * Holds one filter's name, icon and model strings in public fields set by the constructor.
 */
package com.zaltatro.shortvideo.media.utils;

public class FilterItem {
    public String name;
    public String icon;
    public String model;

    public FilterItem(final String itemName, final String itemIcon, final String itemModel) {
        this.name = itemName;
        this.icon = itemIcon;
        this.model = itemModel;
    }
}

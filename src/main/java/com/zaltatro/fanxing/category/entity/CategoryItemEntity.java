package com.zaltatro.fanxing.category.entity;

/**
 * A row of the category list that shows part of a section's data: index is the row number within
 * its section (for a recommended video, its index in the recommend list) and columnCount the
 * number of entries one row holds (sub-category rows hold 4, every other row 1).
 */
public class CategoryItemEntity extends CategoryEntity {

    public int index;
    public int columnCount = 1;

    public CategoryItemEntity() {
    }

    public CategoryItemEntity(int viewType, int index, int columnCount) {
        super(viewType);
        this.index = index;
        this.columnCount = columnCount;
    }
}

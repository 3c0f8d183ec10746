package com.zaltatro.shortvideo.media.utils;

/**
 * A foreground picture sequence of an animated template (JsonRootBean): pictures
 * baseName + index + type for index 0..count-1, played cycleNum times (-1 endless, -2 once and
 * then holding the last picture).
 */
public class Stickers {
    private String baseName;
    private String type;
    private int count;
    private int cycleNum;

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCycleNum() {
        return cycleNum;
    }

    public void setCycleNum(int cycleNum) {
        this.cycleNum = cycleNum;
    }
}

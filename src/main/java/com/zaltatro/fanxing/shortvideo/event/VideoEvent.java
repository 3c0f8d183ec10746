package com.zaltatro.fanxing.shortvideo.event;

/**
 * The result of a video flow opened from a web page or the publish page: value is the result
 * code, data the JSON handed back to the page.
 */
public class VideoEvent {
    public int value;
    public String data;

    public VideoEvent(int value, String data) {
        this.value = value;
        this.data = data;
    }
}

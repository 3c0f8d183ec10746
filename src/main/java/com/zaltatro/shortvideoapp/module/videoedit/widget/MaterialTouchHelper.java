package com.zaltatro.shortvideoapp.module.videoedit.widget;

public class MaterialTouchHelper {

    public interface MaterialTouchCallback {
    }
}

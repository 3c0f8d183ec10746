package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.callback;

public interface DynamicPicCallback {
}

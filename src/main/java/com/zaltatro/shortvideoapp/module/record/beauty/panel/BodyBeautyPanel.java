package com.zaltatro.shortvideoapp.module.record.beauty.panel;

public class BodyBeautyPanel {
}

package com.zaltatro.shortvideoapp.module.multishow.entity;
public class SVMultiShowVideoEntity {
}

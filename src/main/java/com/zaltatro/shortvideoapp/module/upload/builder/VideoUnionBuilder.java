package com.zaltatro.shortvideoapp.module.upload.builder;
public class VideoUnionBuilder {
}

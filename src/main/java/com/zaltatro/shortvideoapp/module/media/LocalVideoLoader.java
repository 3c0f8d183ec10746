package com.zaltatro.shortvideoapp.module.media;

public class LocalVideoLoader {
}

package com.zaltatro.shortvideoapp.module.player.download;
public class VideoDownloader {
}

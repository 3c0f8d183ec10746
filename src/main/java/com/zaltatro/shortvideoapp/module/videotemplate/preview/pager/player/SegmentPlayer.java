package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player;

public class SegmentPlayer {
}

package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter;

public class BeatListAdapter {
}

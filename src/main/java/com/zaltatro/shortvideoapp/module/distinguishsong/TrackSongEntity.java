package com.zaltatro.shortvideoapp.module.distinguishsong;
public class TrackSongEntity {
}

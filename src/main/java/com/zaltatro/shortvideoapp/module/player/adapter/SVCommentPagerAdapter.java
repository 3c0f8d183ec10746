package com.zaltatro.shortvideoapp.module.player.adapter;
public class SVCommentPagerAdapter {
}

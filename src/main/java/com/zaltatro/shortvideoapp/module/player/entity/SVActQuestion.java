package com.zaltatro.shortvideoapp.module.player.entity;
public class SVActQuestion {
}

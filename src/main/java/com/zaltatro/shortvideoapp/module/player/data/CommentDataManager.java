package com.zaltatro.shortvideoapp.module.player.data;
public class CommentDataManager {
}

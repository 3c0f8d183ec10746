package com.zaltatro.shortvideoapp.module.player.comment;

/**
 * The comment list of a video under the name the comment dialog imports; see
 * {@link com.zaltatro.shortvideoapp.module.player.data.CommentDataManager}.
 */
public class CommentDataManager extends com.zaltatro.shortvideoapp.module.player.data.CommentDataManager {
}

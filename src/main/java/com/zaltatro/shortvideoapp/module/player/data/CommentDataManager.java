package com.zaltatro.shortvideoapp.module.player.data;

/**
 * The comment list of a video (see
 * {@link com.zaltatro.shortvideoapp.module.player.comment.CommentDataManager}, which holds the
 * implementation), under the name the player classes import. Being a subclass, it can be handed
 * to the comment dialogs that take the comment package's type.
 */
public class CommentDataManager extends com.zaltatro.shortvideoapp.module.player.comment.CommentDataManager {
}

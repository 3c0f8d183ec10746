package com.zaltatro.shortvideoapp.module.player.comment;

/**
 * The comment repository under the name the comment dialogs import; see
 * {@link com.zaltatro.shortvideoapp.module.player.data.CommentRepository}.
 */
public class CommentRepository extends com.zaltatro.shortvideoapp.module.player.data.CommentRepository {

    private CommentRepository() {
    }
}

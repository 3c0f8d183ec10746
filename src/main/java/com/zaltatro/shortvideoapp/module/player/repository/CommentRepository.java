package com.zaltatro.shortvideoapp.module.player.repository;

/**
 * The comment repository under the name the comment list and reply dialog import; see
 * {@link com.zaltatro.shortvideoapp.module.player.data.CommentRepository}.
 */
public class CommentRepository extends com.zaltatro.shortvideoapp.module.player.data.CommentRepository {

    private CommentRepository() {
    }
}

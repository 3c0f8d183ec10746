package com.zaltatro.shortvideoapp.module.player.videoapi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the comment service: the comments of a video page by page, their count, one comment,
 * and posting, replying, liking and deleting a comment. Answers of the write requests are JSON with
 * a "status" (1 = done) and a "msg".
 */
public class CommentApi extends BaseProtocol {

    private static final String BASE = "http://api.video.example/mfx-shortvideo/comment/";

    public CommentApi(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    /**
     * Answer of the count request: the data is {"count": n} (or the bare number).
     */
    public abstract static class CommentCountCallback extends ProtocolCallback {
        protected final String opusId;

        public CommentCountCallback(String opusId) {
            this.opusId = opusId;
        }

        public abstract void onCountLoaded(int commentCount);

        @Override
        public void onSuccess(String data) {
            int count = 0;
            if (!TextUtils.isEmpty(data)) {
                try {
                    count = new JSONObject(data).optInt("count", 0);
                } catch (JSONException e) {
                    try {
                        count = Integer.parseInt(data.trim());
                    } catch (NumberFormatException ignored) {
                        onFail(200001, "数据异常");
                        return;
                    }
                }
            }
            onCountLoaded(count);
        }
    }

    public void requestCommentCount(String videoId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "video_id", videoId);
        super.requestGet(BASE + "count", args, callback);
    }

    /** The answer is {"hasNext":..,"total":..,"list":[SVComment...]}. */
    public void getComments(String videoId, int page, int pageSize, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "video_id", videoId);
        put(args, "page", page);
        put(args, "pagesize", pageSize);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestGet(BASE + "list", args, callback);
    }

    /** The answer is an SVCommentDetailResult. */
    public void getCommentDetail(String videoId, String commentId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "video_id", videoId);
        put(args, "comment_id", commentId);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestGet(BASE + "detail", args, callback);
    }

    public void addComment(String videoId, String content, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "video_id", videoId);
        put(args, "content", content);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestPost(BASE + "add", args, callback);
    }

    public void addReply(String specialChildId, String content, String pid, String commentId,
                         ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "special_child_id", specialChildId);
        put(args, "content", content);
        put(args, "pid", pid);
        put(args, "comment_id", commentId);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestPost(BASE + "reply", args, callback);
    }

    public void likeComment(String specialChildId, String commentId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "special_child_id", specialChildId);
        put(args, "comment_id", commentId);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestPost(BASE + "like", args, callback);
    }

    public void deleteComment(String specialChildId, String commentId, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        put(args, "special_child_id", specialChildId);
        put(args, "comment_id", commentId);
        put(args, "kugou_id", UserSession.getKugouId());
        super.requestPost(BASE + "delete", args, callback);
    }

    private static void put(JSONObject args, String key, Object value) {
        try {
            args.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

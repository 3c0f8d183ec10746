package com.zaltatro.shortvideoapp.module.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentDetailResult;
import com.zaltatro.shortvideoapp.module.player.report.CommentSender;
import com.zaltatro.shortvideoapp.module.player.videoapi.CommentApi;
import com.zaltatro.shortvideoapp.module.player.videoapi.VideoApi;

import org.json.JSONObject;

/**
 * The one entry to the comment service for every screen: it sends the requests (CommentApi),
 * reports sent comments to the video service (CommentSender, with retries) and reads the answers
 * of the write requests.
 */
public class CommentRepository {

    private static volatile CommentRepository instance;

    public static CommentRepository getInstance() {
        if (instance == null) {
            synchronized (CommentRepository.class) {
                if (instance == null) {
                    instance = new CommentRepository();
                }
            }
        }
        return instance;
    }

    protected CommentRepository() {
    }

    private Context context() {
        return AppGlobal.getApplication();
    }

    private CommentApi api() {
        return new CommentApi(context());
    }

    public void requestCommentCount(String videoId, CommentApi.CommentCountCallback callback) {
        api().requestCommentCount(videoId, callback);
    }

    public void loadComments(String videoId, int page, int pageSize, BaseProtocol.ProtocolCallback callback) {
        api().getComments(videoId, page, pageSize, callback);
    }

    public void getCommentDetail(String videoId, String commentId, VideoApi.Callback<SVCommentDetailResult> callback) {
        api().getCommentDetail(videoId, commentId, VideoApi.wrap(SVCommentDetailResult.class, callback));
    }

    public void sendComment(String videoId, String content, BaseProtocol.ProtocolCallback callback) {
        api().addComment(videoId, content, callback);
    }

    public void submitComment(String videoId, String content, BaseProtocol.ProtocolCallback callback) {
        sendComment(videoId, content, callback);
    }

    public void sendReply(String specialChildId, String content, String pid, String commentId,
                          BaseProtocol.ProtocolCallback callback) {
        api().addReply(specialChildId, content, pid, commentId, callback);
    }

    public void submitReply(String specialChildId, String content, String pid, String commentId,
                            BaseProtocol.ProtocolCallback callback) {
        sendReply(specialChildId, content, pid, commentId, callback);
    }

    public void likeComment(String specialChildId, String commentId, BaseProtocol.ProtocolCallback callback) {
        api().likeComment(specialChildId, commentId, callback);
    }

    public void deleteComment(String specialChildId, String commentId, BaseProtocol.ProtocolCallback callback) {
        api().deleteComment(specialChildId, commentId, callback);
    }

    /**
     * Reports a sent comment (type 1) or reply (type 0, to the user toUserId) to the video
     * service; it is retried on failure.
     */
    public void recordComment(String videoId, String content, int type, long toUserId,
                              BaseProtocol.ProtocolCallback callback) {
        new CommentSender(videoId, content, type, toUserId, callback).send();
    }

    public void addComment(String videoId, String content, int type, long toUserId,
                           BaseProtocol.ProtocolCallback callback) {
        recordComment(videoId, content, type, toUserId, callback);
    }

    /**
     * Reads the answer of a posted comment: status 1 shows successMsg and returns true; otherwise
     * the server's message (or a generic one) is shown and false returned.
     */
    public boolean handleCommentResult(int type, String videoId, String json, String successMsg) {
        return readResult(json, successMsg, "评论失败");
    }

    public boolean verifyResult(int type, String videoId, String json, String successMsg) {
        return handleCommentResult(type, videoId, json, successMsg);
    }

    public boolean handleReplyResult(String json, String successMsg) {
        return readResult(json, successMsg, "回复失败");
    }

    public boolean verifyReplyResult(String json, String successMsg) {
        return handleReplyResult(json, successMsg);
    }

    private boolean readResult(String json, String successMsg, String failMsg) {
        String msg = failMsg;
        boolean ok = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                ok = object.optInt("status") == 1;
                String serverMsg = object.optString("msg");
                if (!TextUtils.isEmpty(serverMsg)) {
                    msg = serverMsg;
                }
            } catch (Exception e) {
                ok = false;
            }
        }
        Context context = context();
        if (context != null) {
            ToastUtils2.makeTextToast(context, ok ? successMsg : msg);
        }
        return ok;
    }
}

package com.zaltatro.shortvideoapp.module.player.comment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The comments of one video as far as they have been loaded, page by page, with the total count.
 * Each load posts a CommentCountEvent (type 1) for the video: status 1 when comments arrived, 2
 * when the page was empty, 3 on a network error and 4 when the service refused.
 */
public class CommentDataManager {

    public static final int PAGE_SIZE = 20;

    private final List<SVComment> comments = new ArrayList<SVComment>();
    private String videoId;
    /** Last page loaded. */
    private int page = 0;
    /** Page asked for by the running (or last) request. */
    private int requestPageIndex = 1;
    private int totalCount = 0;
    private boolean hasMore = true;
    private boolean loading;
    private boolean needRefresh = true;

    /** Loads the given page; page 1 starts the list over. */
    public void loadComments(final String videoId, final int page) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        if (!TextUtils.equals(this.videoId, videoId)) {
            this.videoId = videoId;
            clear();
        }
        requestPageIndex = page;
        loading = true;
        CommentRepository.getInstance().loadComments(videoId, page, PAGE_SIZE, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.equals(CommentDataManager.this.videoId, videoId)) {
                    return;
                }
                loading = false;
                List<SVComment> list = null;
                try {
                    JSONObject object = new JSONObject(data);
                    hasMore = object.optBoolean("hasNext", false);
                    totalCount = object.optInt("total", totalCount);
                    list = new Gson().fromJson(object.optString("list", "[]"),
                            new TypeToken<List<SVComment>>() {
                            }.getType());
                } catch (Exception e) {
                    onFail(200001, "数据异常");
                    return;
                }
                if (page <= 1) {
                    comments.clear();
                }
                if (list != null) {
                    for (SVComment comment : list) {
                        if (comment != null && !comments.contains(comment)) {
                            comments.add(comment);
                        }
                    }
                }
                CommentDataManager.this.page = page;
                needRefresh = false;
                boolean empty = list == null || list.isEmpty();
                EventBus.getDefault().post(new CommentCountEvent(videoId, 1, empty ? 2 : 1, page));
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (TextUtils.equals(CommentDataManager.this.videoId, videoId)) {
                    loading = false;
                }
                EventBus.getDefault().post(new CommentCountEvent(videoId, 1, 4, page));
            }

            @Override
            public void onNetworkError() {
                if (TextUtils.equals(CommentDataManager.this.videoId, videoId)) {
                    loading = false;
                }
                EventBus.getDefault().post(new CommentCountEvent(videoId, 1, 3, page));
            }
        });
    }

    /** Loads the page after the last one loaded. */
    public void loadComments(String videoId) {
        loadNextPage(videoId);
    }

    public void loadNextPage(String videoId) {
        if (!TextUtils.equals(this.videoId, videoId)) {
            loadComments(videoId, 1);
        } else {
            loadComments(videoId, page + 1);
        }
    }

    public List<SVComment> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return Math.max(totalCount, comments.size());
    }

    public int getCommentCount() {
        return getTotalCount();
    }

    public int getCount() {
        return getTotalCount();
    }

    public int getPage() {
        return page;
    }

    public int getRequestPageIndex() {
        return requestPageIndex;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** True when the list must be loaded again before it is shown. */
    public boolean needReload() {
        return needRefresh || page == 0;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** A comment just sent goes to the top. */
    public void addComment(SVComment comment) {
        if (comment == null || comments.contains(comment)) {
            return;
        }
        comments.add(0, comment);
        totalCount++;
    }

    public void insertComment(int index, SVComment comment) {
        if (comment == null) {
            return;
        }
        comments.remove(comment);
        comments.add(Math.max(0, Math.min(index, comments.size())), comment);
    }

    /**
     * Drops the comment with this id (it was deleted). The total is left to the callers, which show
     * it less one.
     */
    public void updateComments(String deletedCommentId) {
        if (TextUtils.isEmpty(deletedCommentId)) {
            return;
        }
        Iterator<SVComment> it = comments.iterator();
        while (it.hasNext()) {
            SVComment comment = it.next();
            if (comment != null && deletedCommentId.equals(comment.id)) {
                it.remove();
                break;
            }
        }
    }

    public void clear() {
        comments.clear();
        page = 0;
        totalCount = 0;
        hasMore = true;
        loading = false;
        needRefresh = true;
    }
}

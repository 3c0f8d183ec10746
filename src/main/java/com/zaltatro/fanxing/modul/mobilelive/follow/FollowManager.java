/*
 * Sends follow and unfollow requests for a user and drops repeated requests for a user whose
 * request is still in flight. followOrUnfollow sends logged-out users to the login screen instead.
 * Otherwise it records the id in a static pending set, calls FollowProtocol.requestFollow, and
 * removes the id again in each callback. On success it posts a FollowEvent on the default
 * EventBus; on failure it shows a centered toast. follow and unfollow are shortcuts that pass 1
 * and 0.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.route.ActivityRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.FollowProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.event.FollowEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class FollowManager {

    /**
     * Ids with a request in flight. The set is created lazily on the first request and set back to
     * null whenever it empties.
     */
    private static Set<Long> pendingFollowIds;

    private static void removePending(long followId){
        if (pendingFollowIds!=null){
            pendingFollowIds.remove(followId);
            if (pendingFollowIds.isEmpty()){
                pendingFollowIds = null;
            }
        }
    }

    public static void followOrUnfollow(final Context context, final long followUserId, final int isFollow, boolean isStarUser) { //1关注；0取消关注
        if (!UserSession.isLoggedIn()){
            // The cast requires context to be an Activity when the user is logged out.
            ActivityRouter.getInstance().openWithExtras((Context) (Activity) context, "SVMainLoginActivity", (Bundle) null);
            StatisticsReporter.report("dk_login_expose", "7");
            return;
        }
        // Ids of zero or below are ignored with no request, event or toast.
        if (followUserId>0) {
            if (pendingFollowIds == null) {
                pendingFollowIds = new HashSet<>(1);
            }
            // A second call for the same user while its request is pending is dropped, whether it
            // asks to follow or to unfollow.
            if (pendingFollowIds.contains(followUserId)) {
                return;
            }
            pendingFollowIds.add(followUserId);
            FollowProtocol protocol = new FollowProtocol(context);
            // The callbacks hold only a weak reference to the context, so a finished Activity can
            // be collected; toasts are skipped once it is gone.
            final WeakReference<Context> ctxRef = new WeakReference<Context>(context);
            protocol.requestFollow(followUserId, isFollow, new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String data) {
                    removePending(followUserId);
                    Context ctx = ctxRef.get();
                    if (isFollow==1 && ctx!=null) {

                    }
                    // The event is posted even if the context has been collected, so listeners
                    // still learn of the change.
                    EventBus.getDefault().post(new FollowEvent(isFollow, followUserId));
                }

                @Override
                public void onNetworkError() {
                    removePending(followUserId);
                    Context ctx = ctxRef.get();
                    if (ctx != null) {
                        ToastUtils2.makeTextToastWithGravity(ctx, "关注失败，请检查网络连接", Gravity.CENTER);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    removePending(followUserId);
                    Context ctx = ctxRef.get();
                    // With isFollow 1 the follow-failed text is shown, and with any other value
                    // the unfollow-failed text; a non-empty server message is appended after a
                    // comma.
                    if (isFollow==1) {
                        if (ctx!=null) {
                            ToastUtils2.makeTextToastWithGravity(ctx, "关注失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage), Gravity.CENTER);
                        }
                    } else {
                        if (ctx!=null) {
                            ToastUtils2.makeTextToastWithGravity(ctx, "取消关注失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage), Gravity.CENTER);
                        }
                    }
                }
            });
        }
    }

    public static void follow(final Context context, final long userId, boolean isStarUser) {
        followOrUnfollow(context, userId, 1, isStarUser);
    }

    public static void unfollow(final Context context, final long userId, boolean isStarUser) {
        followOrUnfollow(context, userId, 0, isStarUser);
    }
}

/*
 * Loads the current user's profile through three independent requests (login info, extended info
 * and star status) and merges the results into the UserInfoHolder kept by UserSession.
 * loadUserInfo resets any held results and starts all three. Answers are checked against
 * currentUserId, so setCurrentUserId must come first, and logout voids late answers. An extended
 * answer that beats the login answer is parked, and in composite mode the login answer waits for
 * extended requests to settle. Each merge posts a UserInfoEvent: 0 on login failure, 1 for login
 * with extended info, 2 for login alone, and 3 for extended info added later.
 */
package com.zaltatro.fanxing.core.modul.user.session;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.ExtUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.model.EmptyModel;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.LoginUserInfoRequest;
import com.zaltatro.fanxing.core.protocol.account.MfxLoginExtUserInfoRequest;
import com.zaltatro.fanxing.core.protocol.account.StarStatusRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoManager {
    private static volatile UserInfoManager instance;

    private LoginUserInfoRequest loginProtocol = new LoginUserInfoRequest(null);
    private MfxLoginExtUserInfoRequest extProtocol = new MfxLoginExtUserInfoRequest(null);
    private StarStatusRequest starProtocol = new StarStatusRequest(null);

    /**
     * Number of extended info requests in flight. It is incremented before sending and decremented
     * on every callback path, and a positive count blocks new unforced requests.
     */
    private int pendingExtRequests;
    /**
     * True while the login request is in flight. It makes loadUserInfo a no-op, and an extended
     * answer arriving meanwhile is parked.
     */
    private boolean userLoading;
    private long currentUserId;
    /**
     * 包含扩展用户信息在内的用户信息加载标志
     */
    private boolean compositeMode;
    /**
     * Set only when a login answer is accepted. An extended answer that arrives when login is
     * neither loading nor loaded is dropped.
     */
    private boolean userLoaded;

    private LoginUserInfo pendingLoginInfo;
    private ExtUserInfo pendingExtInfo;

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    public void setCurrentUserId(long userId) {
        this.currentUserId = userId;
    }

    /**
     * Zeroing the id makes later login and extended answers fail their id checks; the in-flight
     * flag and count are left as they are.
     */
    public void logout() {
        this.currentUserId = 0;
        clearPendingInfo();
    }


    public void refresh() {
        loadUserInfo(false);
    }

    /**
     * 加载用户信息
     *
     * @param composite true 强制将登录信息及扩展信息加载完后合并生效
     */
    public void loadUserInfo(boolean composite) {
        // The whole call is ignored while a login request is in flight. The extended request is
        // skipped if an earlier one is still pending, and the star request uses the session's
        // kugouId rather than currentUserId.
        if (!userLoading) {
            clearPendingInfo();
            compositeMode = composite;
            userLoaded = false;
            requestLoginInfo();
            requestExtInfo(currentUserId, false);
            requestStarState(UserSession.getKugouId());
        }
    }



    private void requestLoginInfo() {
        if (currentUserId <= 0 || userLoading) {
            return;
        }
        userLoading = true;
        loginProtocol.getLoginUserInfo(currentUserId, new BaseProtocol.ClassObjectHandler<LoginUserInfo>() {
            @Override
            public void onObject(LoginUserInfo result) {
                userLoading = false;
                // userLoading is cleared first, so a new load can start even when this answer is
                // discarded for being null, for another user, or arriving after logout.
                if (result == null || result.getUserId() != currentUserId || 0 == currentUserId) {
                    return;
                }
                userLoaded = true;
                // In composite mode the login answer waits; the extended callback or
                // applyPendingLoginInfo applies it later.
                if (compositeMode && pendingExtRequests > 0) {
                    pendingLoginInfo = result;
                    return;
                }
                UserInfoHolder holder = applyLoginInfo(result);
                // Extended info parked while this request was loading is merged now, so
                // extended-then-login yields a single state 1 event.
                if (pendingExtInfo != null) {
                    holder.setExtInfo(pendingExtInfo);
                    pendingExtInfo = null;
                    postStateChange(1);
                } else {
                    postStateChange(2);
                }
            }

            @Override
            public void onNetworkError() {
                userLoading = false;
                postStateChange(0);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                userLoading = false;
                postStateChange(0);
            }

        });
    }


    private void requestExtInfo(final long userId, boolean force) {
        // The only call passes force false, so no second request is sent while one is pending.
        if (userId <= 0 || (pendingExtRequests > 0 && !force)) {
            return;
        }
        pendingExtRequests += 1;
        extProtocol.getMfxLoginExtUserInfo(userId, new BaseProtocol.ClassObjectHandler<ExtUserInfo>() {
            @Override
            public void onObject(ExtUserInfo result) {
                // Decremented before any check, so the count falls even when the answer is
                // discarded.
                pendingExtRequests -= 1;
                if (result == null || userId != currentUserId) {
                    return;
                }
                if (compositeMode && pendingLoginInfo != null) {
                    UserInfoHolder holder = applyLoginInfo(pendingLoginInfo);
                    holder.setExtInfo(result);
                    pendingLoginInfo = null;
                    postStateChange(1);
                } else if (userLoading) {
                    //扩展用户信息请求获取到了，但是登录用户信息正在请求中，此时先缓存起来等登录信息回来再合并生效
                    pendingExtInfo = result;
                } else if (userLoaded) {
                    UserInfoHolder holder = UserSession.getUserInfo();
                    if (holder != null && !holder.isDefault()) {
                        holder.setExtInfo(result);
                        postStateChange(3);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // On failure, the held login answer is applied without extended info (state 2),
                // but only once no other extended request is pending.
                pendingExtRequests -= 1;
                applyPendingLoginInfo();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                pendingExtRequests -= 1;
                applyPendingLoginInfo();
            }
        });


    }

    private void postStateChange(int state) {
        EventBus.getDefault().post(new UserInfoEvent(state));
    }


    private void clearPendingInfo() {
        pendingLoginInfo = null;
        pendingExtInfo = null;
    }

    private void applyPendingLoginInfo() {
        if (pendingLoginInfo == null || pendingExtRequests > 0) {
            return;
        }
        applyLoginInfo(pendingLoginInfo);
        pendingLoginInfo = null;
        postStateChange(2);
    }

    /**
     * A missing or default holder is replaced by a new one registered in UserSession. Otherwise
     * the existing holder takes the new login info in place and keeps its extended info.
     */
    private static UserInfoHolder applyLoginInfo(LoginUserInfo info) {
        UserInfoHolder holder = UserSession.getUserInfo();
        if (holder == null || holder.isDefault()) {
            holder = new UserInfoHolder(info);
            UserSession.updateUserInfo(holder);
        } else {
            holder.setLoginInfo(info);
        }
        return holder;
    }


    private void requestStarState(final long kugouId) {
        if (kugouId <= 0L) {
            return;
        }
        starProtocol.isStar(String.valueOf(kugouId), new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // Any exception while parsing, such as a non-array body or a key missing for
                // getLong or getBoolean, is caught and ignored, leaving the session unchanged.
                try {
                    JSONArray array = new JSONArray(responseBody);
                    // Expects a JSON array whose first object carries kugouId and isStar. An empty
                    // array, a null first element or a different id leave the anchor flag
                    // unchanged.
                    if (array.length() <= 0) {
                        return;
                    }
                    JSONObject obj = array.optJSONObject(0);
                    if (obj == null) {
                        return;
                    }
                    long receivedId = obj.getLong("kugouId");
                    if (receivedId != kugouId) {
                        return;
                    }
                    boolean isStar = obj.getBoolean("isStar");
                    UserSession.setAnchor(isStar);
                    EventBus.getDefault().post(new EmptyModel());
                } catch (Exception e) {
                }
            }

            // Network errors and failures are ignored, so the anchor flag keeps its previous
            // value.
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });

    }


}

/*
 * Base for per-platform login authorization. Subclasses keep the given Context, begin the flow in
 * startAuth, and may handle activity results and free resources in release. Outcomes are broadcast
 * as AuthResult events on the default EventBus by the static post helpers, so subscribers need no
 * reference to the handler that produced them.
 */
package com.zaltatro.shortvideo.core.auth;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.shortvideo.core.auth.event.AuthResult;

import de.greenrobot.event.EventBus;

/**
 * 授权功能抽象类
 *
 */
public abstract class AuthHandler {

    protected final Context context;

    public AuthHandler(Context context) {
        this.context = context;
    }

    /**
     * 获取平台ID
     */
    public abstract int getPlatformId(boolean weixinFriends);

    /**
     * 开始操作授权
     */
    public abstract void startAuth();

    /**
     * 释放资源
     */
    public void release() {
    }

    /**
     * Activtiy.onActivityResult 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The four-argument AuthResult constructor sets the status to success and leaves errMsg null.
     */
    public static void postAuthSuccess(int partnerid, String openid, String access_token, String unionid) {
        EventBus.getDefault().post(new AuthResult(partnerid, openid, access_token, unionid));
    }

    public static void postAuthError(int partnerid, String errMsg) {
        EventBus.getDefault().post(new AuthResult(AuthResult.STATUS_ERROR, partnerid, errMsg));
    }

    /**
     * A cancel result carries no message and no identifiers.
     */
    public static void postAuthCancel(int partnerid) {
        EventBus.getDefault().post(new AuthResult(AuthResult.STATUS_CANCEL, partnerid, null));
    }

}

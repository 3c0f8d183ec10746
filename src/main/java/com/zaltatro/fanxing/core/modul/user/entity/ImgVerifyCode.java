/*
 * Holds one image verification challenge. The key, bitmap and URL are fixed at construction, while
 * the ticket is mutable, starts as null and is attached later through setTicket.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * 验证码结构体
 *
 */
public class ImgVerifyCode implements AreaInfo {
    public final String mVerifyKey;
    public final Bitmap mVerifyCode;
    public final String mUrl;

    private String mTicket;

    public ImgVerifyCode(String verifyKey, Bitmap bitmap, String url) {
        mVerifyKey = verifyKey;
        mVerifyCode = bitmap;
        mUrl = url;
    }

    public void setTicket(String ticket) {
        mTicket = ticket;
    }

    public String getTicket() {
        return mTicket;
    }
}

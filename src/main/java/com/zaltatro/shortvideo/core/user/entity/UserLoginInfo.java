/*
 * Value holder for a completed login: user id, kugouId, token and whether the user is new, all
 * fixed at construction.
 */
package com.zaltatro.shortvideo.core.user.entity;

public class UserLoginInfo {
    public final long userId;
    public final long kugouId;
    public final String token;
    public final boolean newUser;

    public UserLoginInfo(long userId, long kugouId, String token, boolean isNewUser) {
        this.userId = userId;
        this.kugouId = kugouId;
        this.token = token;
        this.newUser = isNewUser;

    }
}

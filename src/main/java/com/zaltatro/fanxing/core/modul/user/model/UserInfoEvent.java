package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Posted on EventBus when the user info load changes state: 0 login request failed, 1 login and
 * extended info applied, 2 login info only, 3 extended info only.
 */
public class UserInfoEvent {
    public final int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }
}

package com.zaltatro.shortvideo.core.user.entity;

/**
 * The saved account used for automatic login: Kugou user id and token, and for an account
 * login also the account name and (MD5) password.
 */
public class UserData {

    private final long kugouUserId;
    private final String kugouToken;
    private final String account;
    private final String password;

    public UserData(long kugouUserId, String kugouToken, String account, String password) {
        this.kugouUserId = kugouUserId;
        this.kugouToken = kugouToken;
        this.account = account;
        this.password = password;
    }

    public long getKugouUserId() {
        return kugouUserId;
    }

    public String getKugouToken() {
        return kugouToken;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True for an account (name and password) login, false for a token or third-party one.
     */
    public boolean hasAccount() {
        return account != null && account.length() > 0 && password != null && password.length() > 0;
    }
}

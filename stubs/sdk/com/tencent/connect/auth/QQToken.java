// Stand-in for the QQ SDK (com.tencent.connect): not the real SDK; only the members this app calls.
package com.tencent.connect.auth;

/** The QQ sign-in token of an app; it stays empty since nobody ever signs in here. */
public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

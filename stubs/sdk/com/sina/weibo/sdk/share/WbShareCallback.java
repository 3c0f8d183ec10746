// Stand-in for the Weibo SDK (com.sina.weibo.sdk): not the real SDK; only the members this app calls.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}

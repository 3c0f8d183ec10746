// Stand-in for the WeChat SDK (com.tencent.mm.sdk): not the real SDK; only the members this app calls.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk): not the real SDK; only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

/** A message shared to WeChat; its media object tells its type. */
public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        int type();
    }
}

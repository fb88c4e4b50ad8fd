// Stand-in for the WeChat SDK's WXMediaMessage (no registry serves that SDK): only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}

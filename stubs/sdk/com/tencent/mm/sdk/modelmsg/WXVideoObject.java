// Stand-in for the WeChat SDK's WXVideoObject (no registry serves that SDK): only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}

// Stand-in for the Weibo SDK's WeiboMultiMessage (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public VideoObject mediaObject;
}

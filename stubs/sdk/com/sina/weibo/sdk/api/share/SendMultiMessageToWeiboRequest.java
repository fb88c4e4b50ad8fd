// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}

// Stand-in for the Weibo SDK's AuthInfo (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final Context context;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}

// Stand-in for the Weibo SDK's SsoHandler (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }
}

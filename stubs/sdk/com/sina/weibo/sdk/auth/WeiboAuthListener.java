// Stand-in for the Weibo SDK's WeiboAuthListener (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}

// Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {
    private static final String TAG = "WeiboShareAPI";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInWeiboShareAPI(appKey);
    }

    private static final class StandInWeiboShareAPI implements IWeiboShareAPI {
        private final String appKey;

        StandInWeiboShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            Log.i(TAG, "registerApp " + appKey);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            Log.i(TAG, "sendRequest " + request.transaction);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                AuthInfo authInfo, String token, WeiboAuthListener listener) {
            Log.i(TAG, "sendRequest " + request.transaction + " with token");
            return true;
        }
    }
}

// Stand-in for the WeChat SDK's WXAPIFactory (no registry serves that SDK): only the members the app calls.
// The answer from WeChat is read from the stand-in's own intent extras "_wxapi_kind",
// "_wxapi_errcode" and "_wxapi_code".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI();
    }

    private static final class StandInWXAPI implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            Log.i(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq " + req.getClass().getName() + " " + req.transaction);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            String kind = intent.getStringExtra("_wxapi_kind");
            BaseResp resp;
            if ("auth".equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("_wxapi_code");
                resp = auth;
            } else if ("message".equals(kind)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("_wxapi_errcode", 0);
            handler.onResp(resp);
            return true;
        }
    }
}

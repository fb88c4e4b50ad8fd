// Stand-in for the WeChat SDK's BaseResp (no registry serves that SDK): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}

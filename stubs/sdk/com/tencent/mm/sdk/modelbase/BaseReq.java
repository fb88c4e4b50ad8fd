// Stand-in for the WeChat SDK's BaseReq (no registry serves that SDK): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

// Stand-in for the WeChat open SDK (billing, not served by any registry and not rebuilt here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    @Override
    public String toString() {
        return getType() + ":" + errCode + ":" + errStr;
    }
}

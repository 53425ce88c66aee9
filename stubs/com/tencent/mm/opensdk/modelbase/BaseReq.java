// Stand-in for the WeChat open SDK (billing, not served by any registry and not rebuilt here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    public abstract boolean checkArgs();
}

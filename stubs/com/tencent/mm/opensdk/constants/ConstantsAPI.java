// Stand-in for the WeChat open SDK (billing, not served by any registry and not rebuilt here).
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}

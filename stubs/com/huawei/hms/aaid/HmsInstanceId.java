// Stand-in for the Huawei push SDK (not served by any registry): hands out a newly generated
// token for an app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private HmsInstanceId() { }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) throw new ApiException("app id is empty");
        return UUID.randomUUID().toString().replace("-", "");
    }
}

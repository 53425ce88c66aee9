// Stand-in for the Xiaomi push SDK (not served by any registry): registering stores a newly
// generated reg id, which getRegId returns (null before registering).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static volatile String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRegId(Context context) {
        return regId;
    }
}

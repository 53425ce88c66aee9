// Stand-in for the OPPO push SDK (not served by any registry): registration answers at once
// with a newly generated register id.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        callback.onRegister(0, UUID.randomUUID().toString().replace("-", ""));
    }

    public void requestNotificationPermission() { }
}

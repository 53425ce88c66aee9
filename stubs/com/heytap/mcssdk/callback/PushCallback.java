// Stand-in for the OPPO push SDK (not served by any registry): the registration callback.
package com.heytap.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);
}

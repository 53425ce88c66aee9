// Stand-in for the vivo push SDK (not served by any registry): turning push on always succeeds,
// and the reg id is generated once per install and kept in the app's preferences.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public void initialize() { }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public synchronized String getRegId() {
        SharedPreferences pref = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
        String regId = pref.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("reg_id", regId).apply();
        }
        return regId;
    }
}

/*
 * Reads and writes strings in the app's private "USER" preferences file.
 */
package cloud.melvono.page.util;

import android.content.Context;
import android.content.SharedPreferences;

import cloud.melvono.api.app.BaseApplication;

/**
 * 读写 "USER" 偏好，与前端 Save(key_name=USER) 及 ApiProxy 用的是同一个文件。
 */
public class PrefUtils {
    private static final String NAME = "USER";

    private static SharedPreferences getPref() {
        // The preferences are looked up on each call; Android caches one instance per name.
        return BaseApplication.App.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return getPref().getString(key, def);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        getPref().edit().putString(key, value).commit();
    }
}

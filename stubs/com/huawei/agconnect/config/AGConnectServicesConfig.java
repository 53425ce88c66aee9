// Stand-in for the Huawei AppGallery Connect SDK (not served by any registry): reads a value
// such as "client/app_id" from the app's asset agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    /** Returns null when the file or the path is missing. */
    public String getString(String path) {
        try {
            JSONObject obj = new JSONObject(readAsset());
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1 && obj != null; i++) {
                obj = obj.optJSONObject(keys[i]);
            }
            if (obj == null) return null;
            Object value = obj.opt(keys[keys.length - 1]);
            return value == null ? null : value.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readAsset() throws IOException {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}

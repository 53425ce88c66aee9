/*
 * After Vivo push is turned on, reads the registration id and stores it as the app's push id;
 * state 0 means success.
 */
package cloud.melvono.push.vivo;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import static cloud.melvono.api.app.BaseApplication.App;

public class VivoPushListener implements IPushActionListener {

    @Override
    public void onStateChanged(int state) {
        if (state != 0) {
            Log.d("vivo", "打开push异常[" + state + "]");
            return;
        }
        // An empty id is skipped, so the push id stored earlier is kept.
        String regId = PushClient.getInstance(App).getRegId();
        if (!TextUtils.isEmpty(regId)) {
            App.setPushid(regId);
        }
    }
}

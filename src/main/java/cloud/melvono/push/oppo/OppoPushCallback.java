/*
 * Receives the result of Oppo push registration, storing the id as the app's push id on code 0 and
 * logging any other code.
 */
package cloud.melvono.push.oppo;

import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;

import static cloud.melvono.api.app.BaseApplication.App;

public class OppoPushCallback implements PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {
        if (responseCode == 0) {
            App.setPushid(registerID);
        } else {
            Log.e("oppo", "注册失败[" + responseCode + "]");
        }
    }
}

/*
 * Receives HMS push callbacks for the app. A new non-empty token is stored as the app's push id
 * through App.setPushid, matching what PushProxy.InitHuawei does with tokens it fetches itself. A
 * non-empty data payload is parsed into ANotify and passed to PushProxy.HandleANotify, which
 * catches its exceptions; notification payloads are only logged, and the send callbacks just defer
 * to the base class.
 */
package cloud.melvono.push.huawei;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.push.PushProxy;
import cloud.melvono.push.entity.ANotify;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import static cloud.melvono.api.app.BaseApplication.App;

public class HuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("Huawei Token",token);
        if (!TextUtils.isEmpty(token)) {
            App.setPushid(token);
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Toast.makeText(App,"华为透传推送",Toast.LENGTH_LONG).show();
        Log.e("Huawei Push",message.getData());
        // An empty data string skips parsing, so a notification-only message posts nothing
        // locally.
        if(message.getData().length() > 0){
            ANotify notify = new ANotify(message.getData());
            PushProxy.HandleANotify(App,notify);
        }
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Log.e("Huawei Push Notify",
                "Message Notification Body: " + notification.getBody());
        }

    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }
}

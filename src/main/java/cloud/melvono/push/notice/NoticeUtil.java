/*
 * Posts a local notification from an MQTT Notice message, taking title (also used as ticker) and
 * content from the message's top level. It uses channel "channel", which PushProxy creates, and
 * notification id 1, so it replaces any earlier notification with that id.
 */
package cloud.melvono.push.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import cloud.melvono.api.entity.AData;

public class NoticeUtil {

    public static void SendLocal(Context con, AData arg){
        NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "channel");
        // The small icon is the drawable named "app_icon", looked up by name at runtime.
        builder.setSmallIcon(con.getResources().getIdentifier("app_icon", "drawable", con.getPackageName()));
        builder.setContentTitle(arg.getString("title"))
                .setContentText(arg.getString("content"))
                .setTicker(arg.getString("title"))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        Notification notification = builder.build();
        // Assigning flags replaces every flag the builder set with auto-cancel alone, so tapping
        // the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(1,notification);
    }
}

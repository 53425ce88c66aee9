/*
 * Registers the device with one vendor push service, runs an MQTT message channel, and shows
 * incoming pushes as notifications and badge counts. InitPush first creates the shared "channel"
 * notification channel, then tries the OPPO, vivo, MIUI and HUAWEI checks in that order, stopping
 * at the first branch that returns; app keys come from string resources looked up by name through
 * getStringValue. InitMqtt binds MqttService and sends its messages either to NoticeUtil or,
 * deduplicated by timestamp in SessionMap, to a call-in activity launch or a hang-up broadcast.
 * HandleANotify turns a parsed ANotify into a notification and a badge count. Notifications here
 * and in NoticeUtil share channel id "channel" and notification id 1, so each new one replaces the
 * last.
 */
package cloud.melvono.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnData;
import cloud.melvono.api.entity.AData;
import cloud.melvono.push.entity.ANotify;
import cloud.melvono.push.notice.NoticeUtil;
import cloud.melvono.push.oppo.OppoPushCallback;
import cloud.melvono.push.vivo.VivoPushListener;
import cloud.melvono.service.MqttService;

import com.heytap.mcssdk.PushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cloud.melvono.api.app.BaseApplication.App;

public class PushProxy {

    public static final String VUE_ACTIVITY = "cloud.melvono.page.page.VuePage";
    /**
     * Timestamps of MQTT session messages already acted on, shared by every message callback for
     * the life of the process.
     */
    private   static Map<String,Boolean>SessionMap = new HashMap<>();

    public static void InitPush(final BaseApplication app) {
        Context ctx = app.getApplicationContext();

        String brand = Build.BRAND;
        Log.e("TAG", "brand: "+brand);
        // The channel must exist before anything is posted on "channel" on Android 8 and later, so
        // it is created before any vendor check, even on devices where no branch matches.
        createNotifyChannel(app,"channel","常规推送");

        if(RomUtils.isOppo()) {
            // An OPPO device whose SDK reports no push support returns here without trying the
            // later branches.
            if (!PushManager.isSupportPush(app)) return;
            String app_key = getStringValue(app,"oppo_app_key");
            // A missing oppo_app_key resource also ends InitPush; the secret is not checked and
            // may be null.
            if(app_key == null) return;
            String app_secret = getStringValue(app,"oppo_app_secret");

            PushManager.getInstance().register(app,app_key,app_secret,new OppoPushCallback());
            PushManager.getInstance().requestNotificationPermission();

            Toast.makeText(ctx,"初始化成功",Toast.LENGTH_SHORT).show();
            return;
        }
        if(RomUtils.isVivo()){
            // An unsupported vivo device likewise returns without trying MIUI or HUAWEI.
            if (!PushClient.getInstance(ctx).isSupport()) return;
            PushClient.getInstance(ctx).initialize();
            PushClient.getInstance(ctx).turnOnPush(new VivoPushListener());
            return;
        }

        if(RomUtils.isMiui()){
            String app_id = getStringValue(app,"xiaomi_app_id");
            // Only register in the main process; otherwise fall through to the brand check
            if(app_id != null && shouldInit(app)) {
                String app_key = getStringValue(app,"xiaomi_app_key");
                MiPushClient.registerPush(app,app_id,app_key);
                Log.e("TAG", "InitPush: "+MiPushClient.getRegId(app.getApplicationContext()));
                return;
            }
        }

        // Build.BRAND must equal "HUAWEI" exactly, case included; this is reached only when no
        // earlier branch returned.
        if(brand.equals("HUAWEI")){
            InitHuawei(app);
            return;
        }

    }

    /**
     * Does nothing below API 26; the channel has no sound, a red light and shows a badge.
     */
    private static void createNotifyChannel(Context context, String notifyChannelId, String notifyChannelName){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notifyChannelId, notifyChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns true only when the current pid is listed among running processes under the app's
     * main process name, so a secondary process of the same app gets false.
     */
    private static boolean shouldInit(BaseApplication application) {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void InitMqtt(){
        // Uses the static App context; BIND_AUTO_CREATE starts MqttService if it is not already
        // running.
        Intent intent = new Intent(App, MqttService.class);
        App.bindService(intent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttService.Binder b = (MqttService.Binder) service;
                SharedPreferences preferences = App.getSharedPreferences("USER",Context.MODE_PRIVATE);
                String username =  preferences.getString("username",null);
                String subname = preferences.getString("subname",null);
                // The topic is built as username@subname from the "USER" preferences; a missing
                // value concatenates as the text "null", e.g. "alice@null".
                String subscribe = username+"@"+subname;
                AData arg = new AData();
                // Each MQTT setting is read from a string resource and is null when that resource
                // does not exist.
                arg.put("server",getStringValue(App,"mqtt_server"));
                arg.put("user",getStringValue(App,"mqtt_user"));
                arg.put("password",getStringValue(App,"mqtt_password"));
                b.initMqtt(arg,subscribe);
                b.setOnMessage(new OnData() {
                    @Override
                    public void onData(AData arg) {
                        AData data = arg.getData("data");
                        // A message without a "data" object is dropped before the type check, so
                        // even a Notice needs one.
                        if(data == null)return;
                        String type = arg.getString("type");
                        if("Notice".equals(type)){
                            // The whole outer message is passed on, and NoticeUtil reads title and
                            // content from its top level rather than from data.
                            NoticeUtil.SendLocal(App,arg);
                            return;
                        }
                        String timeStamp = data.getString("timestamp");
                        // A second message carrying an already seen timestamp, e.g. "1700" twice,
                        // is ignored; only the first is acted on.
                        if(SessionMap.containsKey(timeStamp)) return;
                        else {
                            SessionMap.put(timeStamp,true);
                        }
                        String op = data.getString("op");
                        if("Callin".equals(op)){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The schema value becomes the VIEW intent's URI, and setPackage keeps
                            // resolution inside this app.
                            Uri content_url = Uri.parse(data.getString("schema"));
                            intent.setData(content_url);
                            intent.setPackage(App.getPackageName());
                            // Every key of data, schema and op included, is copied as a string
                            // extra.
                            for(String k:data.getKeys()){
                                intent.putExtra(k,data.getString(k));
                            }
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.startActivity(intent);
                        }else if("Disconnect".equals(op)){
                            // A hang-up is signalled by broadcast; op values other than Callin and
                            // Disconnect are recorded in SessionMap but otherwise ignored.
                            Intent intent = new Intent("cloud.apaas.astack.HUNGUP");
                            App.sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);

    }

    private static void InitHuawei(final BaseApplication app){

        // getToken blocks, so the lookup runs on a separate thread; a non-empty token is stored
        // through setPushid, and HuaweiPushService.onNewToken stores tokens that arrive later.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(app.getApplicationContext()).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(app.getApplicationContext()).getToken(appId, "HCM");
                    Log.e("TAG", "appId: "+appId);
                    if (!TextUtils.isEmpty(token)) {
                        app.setPushid(token);
                        Log.e("TAG", "token: "+token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public static void Connect(Activity activity){
        String brand = Build.BRAND;
        try {
            if(brand.equals("HUAWEI")){
            }
            else if(brand.equals("vivo")){
                // Only the vivo branch acts; state 0 is logged as success and any other code as
                // failure, and exceptions are caught and printed.
                PushClient.getInstance(activity.getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        if (i != 0) {
                            Log.d("vivo","打开push异常["+ i + "]");
                        } else {
                            Log.d("vivo","打开push成功");
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static String getStringValue(Application app, String key){
        // getIdentifier returns 0 when no string resource has that name, which this method maps to
        // null for the callers' null checks.
        int stringId = app.getResources().getIdentifier(key, "string", app.getPackageName());
        if(stringId == 0) return null;
        return app.getResources().getString(stringId);
    }

    public static void HandleANotify(Context con,ANotify notify){
        // Any exception from building the notification or badge is caught here, so a malformed
        // notify does not propagate to the push callback.
        try{
            Handle(con,notify);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void Handle(Context con,ANotify notify){
        // With a null title no system notification is posted, but the badge below is still
        // applied.
        if(notify.getTitle() != null){
            NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(con, "channel")
                    .setSmallIcon(con.getResources().getIdentifier("app_icon", "drawable", con.getPackageName()))
                    .setContentTitle(notify.getTitle())
                    .setContentText(notify.getContent())
                    .build();
            manager.notify(1, notification);
        }
        Integer badge = notify.getBadge();
        if(badge != null){
            // The badge count is applied only when the payload carries one.
            BadgeUtil.SetBadge(con,badge);
        }
        notify.getType();
        notify.getData();
    }
}

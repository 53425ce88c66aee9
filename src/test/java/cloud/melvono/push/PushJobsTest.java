package cloud.melvono.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cloud.melvono.page.MainPage;
import cloud.melvono.page.Pages;
import cloud.melvono.push.huawei.HuaweiPushService;

import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static cloud.melvono.api.app.BaseApplication.App;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static Notification Last() {
        // Returns the most recently posted notification, or null when none was posted. Each call
        // reads the list again.
        List<Notification> all = shadowOf((NotificationManager) App.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The host's launcher: a receiver for the badge broadcast; returns the last badge count sent. */
    private static int Badge() {
        // Registers a resolver for the badge broadcast so that a lookup for that action finds a
        // receiver. The tests call Badge() once before the code under test runs, for that reason.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "launcher";
        shadowOf(App.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), ri);
        int n = -1;
        // getIntExtra with n as its default keeps the running value for broadcasts that lack
        // badge_count. The result is therefore the last count sent, or -1 if none was. For
        // example, broadcasts with 3 and then no extra give 3.
        for (Intent i : shadowOf(App).getBroadcastIntents()) n = i.getIntExtra("badge_count", n);
        return n;
    }

    @Test
    public void mqttWithoutBrokerIsToldConnectionLost() {
        MainPage page = Pages.Main();
        Pages.Bridge(page).nativeCall("{\"type\":\"APP\",\"op\":\"Save\",\"key_name\":\"USER\",\"params\":{\"username\":\"u\",\"subname\":\"s\"}}");
        // No broker listens, so the client's failure is seen only as its "connection lost" log
        // line under the mqtt tag.
        Pages.Await(() -> ShadowLog.getLogsForTag("mqtt").stream().anyMatch(l -> "connection lost".equals(l.msg)));
    }

    @Test
    public void mqttMessages() throws Exception {
        Properties p = new Properties();
        p.put("host", "127.0.0.1");
        // The port is fixed at 1883, so it must be free while the test runs. data_path uses a
        // fresh temp directory so broker state does not carry over between runs.
        p.put("port", "1883");
        p.put("allow_anonymous", "true");
        p.put("telemetry_enabled", "false");
        p.put("data_path", Files.createTempDirectory("mq").toString());
        // A one-element array lets the interceptor, which runs on a broker thread, report the
        // filter the app subscribed to.
        final String[] topic = new String[1];
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            public String getID() { return "t"; }
            public void onSessionLoopError(Throwable e) { }
            public void onSubscribe(InterceptSubscribeMessage m) { topic[0] = m.getTopicFilter(); }
        }));
        try {
            MainPage page = Pages.Main();
            Pages.Bridge(page).nativeCall("{\"type\":\"APP\",\"op\":\"Save\",\"key_name\":\"USER\",\"params\":{\"username\":\"u\",\"subname\":\"s\"}}");
            // Publishing waits for the subscription, because MQTT delivers only to existing
            // subscribers and these messages are not retained. The topic is username@subname, here
            // u@s.
            Pages.Await(() -> "u@s".equals(topic[0]));
            // Order matters: a notice, a call with a room, a call without a room, then a
            // disconnect.
            for (String m : new String[]{"{\"type\":\"Notice\",\"title\":\"T\",\"content\":\"C\",\"data\":{}}",
                    "{\"data\":{\"op\":\"Callin\",\"schema\":\"astack://call\",\"timestamp\":\"1\",\"room\":\"r\"}}",
                    "{\"data\":{\"op\":\"Callin\",\"schema\":\"astack://call\",\"timestamp\":\"1\"}}",
                    "{\"data\":{\"op\":\"Disconnect\",\"timestamp\":\"2\"}}"})
                broker.internalPublish(MqttMessageBuilders.publish().topicName("u@s").qos(MqttQoS.AT_LEAST_ONCE)
                        .payload(Unpooled.copiedBuffer(m.getBytes())).build(), "t");
            // Waiting for the HUNGUP broadcast from the last message is taken to mean the earlier
            // three were handled, since MQTT keeps order on one topic at one QoS.
            Pages.Await(() -> shadowOf(App).getBroadcastIntents().stream().anyMatch(i -> "cloud.apaas.astack.HUNGUP".equals(i.getAction())));
            assertEquals("T", Last().extras.getString(Notification.EXTRA_TITLE));
            assertEquals("C", Last().extras.getString(Notification.EXTRA_TEXT));
            // The small icon must be the app's own drawable.
            assertEquals(cloud.melvono.page.R.drawable.app_icon, Last().getSmallIcon().getResId());
            Intent call = shadowOf(App).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, call.getAction());
            assertEquals("astack://call", call.getDataString());
            assertEquals(App.getPackageName(), call.getPackage());
            // The room from the message is passed as an extra on a VIEW intent confined to the
            // app's package.
            assertEquals("r", call.getStringExtra("room"));
            // The Callin without a room starts no second activity.
            assertNull(shadowOf(App).getNextStartedActivity());
        } finally {
            // Stopping the broker in finally frees port 1883 even when an assertion fails.
            broker.stopServer();
        }
    }

    @Test
    public void vendorPushAtStart() {
        MainPage page = null;
        for (String b : new String[]{"vivo", "OPPO", "HUAWEI"}) {
            ShadowBuild.setBrand(b);
            ShadowBuild.setManufacturer(b);
            // The push id is cleared each round so the wait below sees the id set for this brand.
            // The page is created only once, after the first InitPush.
            App.setPushid(null);
            PushProxy.InitPush(App);
            if (page == null) page = Pages.Main();
            Pages.Await(() -> !App.getPushid().isEmpty());
            // The CLIENT load must report a push id of word characters followed by @ and the
            // current brand.
            assertTrue(Pages.Call(page, "{\"type\":\"APP\",\"op\":\"Load\",\"key_name\":\"CLIENT\",\"result_id\":1}")
                    .getData("data").getString("pushid").matches("\\w+@" + b));
        }
        assertTrue(ShadowLog.getLogsForTag("vivo").stream().anyMatch(l -> l.msg.equals("打开push成功")));
        ShadowBuild.setBrand("Redmi");
        ShadowBuild.setManufacturer("Xiaomi");
        // For Xiaomi, the registration id after InitPush must be non-null and must differ from the
        // id read before it.
        String before = MiPushClient.getRegId(App);
        PushProxy.InitPush(App);
        assertNotNull(MiPushClient.getRegId(App));
        assertNotEquals(before, MiPushClient.getRegId(App));
    }

    @Test
    public void huaweiService() {
        // Installs the launcher receiver before the service runs, so its badge broadcast can be
        // counted.
        Badge();
        HuaweiPushService s = Robolectric.setupService(HuaweiPushService.class);
        s.onNewToken("tok");
        assertEquals("tok@" + android.os.Build.BRAND, App.getPushid());
        // The message's badge of 3 must come out as a badge broadcast with count 3.
        s.onMessageReceived(new RemoteMessage("{\"title\":\"T\",\"content\":\"C\",\"badge\":3}"));
        assertEquals("T", Last().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", Last().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, Badge());
    }

    @Test
    public void bridgeBadge() {
        Badge();
        // The Badge op takes the count from key_name as a string, so "5" must become a badge_count
        // of 5.
        Pages.Bridge(Pages.Main()).nativeCall("{\"type\":\"APP\",\"op\":\"Badge\",\"key_name\":\"5\"}");
        assertEquals(5, Badge());
    }
}

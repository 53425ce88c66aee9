package cloud.melvono.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cloud.melvono.api.callback.OnData;
import cloud.melvono.api.entity.AData;
import cloud.melvono.iot.IotMqtt;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Bound service holding the MQTT subscription. Each message payload is read as JSON text and
 * handed to the OnData set on the binder, on the main thread.
 */
public class MqttService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnData onMessage;

    public class Binder extends android.os.Binder {

        public void initMqtt(final AData arg, final String topic) {
            // Connecting blocks on the network, so it must not run on the main thread.
            new Thread() {
                @Override
                public void run() {
                    new IotMqtt(arg, topic).run(callback);
                }
            }.start();
        }

        public void setOnMessage(OnData onData) {
            onMessage = onData;
        }
    }

    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.e("mqtt", "connection lost", cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            final AData data = new AData(new String(message.getPayload(), StandardCharsets.UTF_8));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnData listener = onMessage;
                    if (listener != null) listener.onData(data);
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) { }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}

/*
 * Connects one MQTT client to a broker and subscribes to a single topic. The constructor takes
 * server, user and password from an AData record and makes a random client id; run then builds
 * options, registers the caller's callback, connects and subscribes, reporting any failure back
 * through that same callback.
 */
package cloud.melvono.iot;

import android.util.Log;

import cloud.melvono.api.entity.AData;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class IotMqtt {
  private String subname;

  private String server;
  private String username;
  private String password;
  private String client;
  private String device;
  private String topic;

  private MqttClient mqttClient;
  private MqttConnectOptions options;

  public IotMqtt(AData iot, String topic) {
    this.server = iot.getString("server");
    this.password = iot.getString("password");
    this.username = iot.getString("user");
    this.client = UUID.randomUUID().toString();
    this.topic = topic;
  }

  public void run(MqttCallback onLine) {
    try {
      Log.i("mqtt server", server);
      Log.i("mqtt client", client);
      // Messages are kept in memory only, and each IotMqtt instance has its own random client id,
      // so each one is a separate session.
      mqttClient = new MqttClient(server, client, new MemoryPersistence());
      options = new MqttConnectOptions();
      options.setCleanSession(true);
      options.setUserName(username);
      options.setPassword(this.password.toCharArray());
      options.setConnectionTimeout(10);
      options.setKeepAliveInterval(20);

      // 是否自动重连
      options.setAutomaticReconnect(true);
      // This later call overrides the earlier true, so the broker keeps the session and its
      // subscriptions across reconnects.
      options.setCleanSession(false);

      //设置回调
      mqttClient.setCallback(onLine);
      MqttTopic t = mqttClient.getTopic(topic);
      //遗嘱，即在客户端非正常断开连接时，broker自动发送一条这个消息
      options.setWill(t, "{type:'MQTT', op:'Close'}".getBytes(), 2, true);

      mqttClient.connect(options);
      int[] qos = {2};
      String[] topics = {topic};
      mqttClient.subscribe(topics, qos);
    } catch (Exception e) {
      e.printStackTrace();
      // 连接或订阅失败时告知调用方
      onLine.connectionLost(e);
    }
  }
}

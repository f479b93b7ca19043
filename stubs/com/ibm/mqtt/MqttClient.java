// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served): called members only, handed on
// to the Eclipse Paho client. The connection string is wmqtt's "tcp://host@port".
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
    private final String serverUri;
    private MqttSimpleCallback callback;
    private org.eclipse.paho.client.mqttv3.MqttClient client;

    private MqttClient(String serverUri) {
        this.serverUri = serverUri;
    }

    /** persistence is not used: messages in flight are kept in memory. */
    public static IMqttClient createMqttClient(String connection, Object persistence) throws MqttException {
        if (connection == null || !connection.startsWith("tcp://") || !connection.contains("@")) {
            throw new MqttException(new IllegalArgumentException("bad connection string " + connection));
        }
        return new MqttClient(connection.replace('@', ':'));
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic,
                                     int willQos, String willMessage, boolean willRetain) throws MqttException {
        try {
            if (client != null) {
                client.close(true);
            }
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    try {
                        callback.connectionLost();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanStart);
            options.setKeepAliveInterval(keepAlive);
            options.setAutomaticReconnect(false);
            if (willTopic != null) {
                options.setWill(willTopic, willMessage.getBytes(), willQos, willRetain);
            }
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        if (!isConnected()) {
            throw new MqttNotConnectedException(null);
        }
        try {
            client.publish(topic, payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            if (e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                throw new MqttNotConnectedException(e);
            }
            throw new MqttException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public synchronized void disconnect() throws MqttPersistenceException {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect(0);
            }
            client.close(true);
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
        }
        client = null;
    }
}

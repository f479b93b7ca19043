// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served): called members only.
package com.ibm.mqtt;

public interface IMqttClient {
    void registerSimpleHandler(MqttSimpleCallback callback);

    void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQos,
                 String willMessage, boolean willRetain) throws MqttException;

    void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    boolean isConnected();

    void disconnect() throws MqttPersistenceException;
}

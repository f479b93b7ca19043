// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served): hears the connection.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}

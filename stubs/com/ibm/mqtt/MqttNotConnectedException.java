// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served).
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException(Throwable cause) {
        super(cause);
    }
}

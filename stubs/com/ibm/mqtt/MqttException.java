// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served).
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause);
    }
}

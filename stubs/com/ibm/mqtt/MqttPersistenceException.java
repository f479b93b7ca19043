// Stand-in for IBM's MQTT client (com.ibm.mqtt, wmqtt; not served).
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}

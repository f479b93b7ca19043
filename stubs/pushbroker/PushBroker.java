// Stand-in for the push server (NetEase's push broker, a server that commands devices and can't be
// had): a small MQTT 3.1.1 server for tests and tries on this machine. It accepts CONNECT,
// PUBLISH at QoS 0/1, PINGREQ and DISCONNECT. Like the push server, it answers a device's
// "<domain>/register" with "<domain>/registerack" {code 200, msgId} and "ping" with "pong", and
// hands what is published on "<domain>/broadcast|attachment|specify" to the devices registered for
// that domain. Run: java -cp <classes:paho> pushbroker.PushBroker [port]
package pushbroker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushBroker implements AutoCloseable {
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Set<Session>> devices = new ConcurrentHashMap<>();

    public PushBroker(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session session = new Session(server.accept());
                    sessions.add(session);
                    new Thread(session::run, "push-broker-session").start();
                } catch (IOException ignored) {
                }
            }
        }, "push-broker");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        new PushBroker(args.length > 0 ? Integer.parseInt(args[0]) : 6002);
        Thread.currentThread().join();
    }

    /** True once a device has registered for domain. */
    public boolean isRegistered(String domain) {
        return devices.containsKey(domain);
    }

    /** Publishes as the server, to the domain's devices. */
    public void publish(String topic, String message) {
        byte[] payload = message.getBytes(StandardCharsets.UTF_8);
        String[] parts = topic.split("/");
        if (parts.length == 2 && parts[1].matches("broadcast|attachment|specify") && devices.containsKey(parts[0])) {
            for (Session session : devices.get(parts[0])) {
                session.send(topic, payload);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    private class Session {
        final Socket socket;
        OutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                while (true) {
                    // No keep-alive is enforced; an MQTT 3.1.1 server drops a client silent for
                    // one and a half keep-alive periods.
                    int header = in.read();
                    if (header < 0) {
                        break;
                    }
                    int length = 0;
                    for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 0x7f) << shift;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!handle(header >> 4, (header >> 1) & 3, body)) {
                        break;
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        boolean handle(int type, int qos, byte[] body) throws IOException {
            switch (type) {
                case 1: // CONNECT
                    // Every CONNECT is accepted unread; an MQTT 3.1.1 server first checks the
                    // protocol name and level and the client identifier.
                    write(0x20, new byte[]{0, 0});
                    return true;
                case 3: { // PUBLISH
                    int topicLength = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                    String topic = new String(body, 2, topicLength, StandardCharsets.UTF_8);
                    int offset = 2 + topicLength;
                    // QoS 2 closes the connection here; MQTT 3.1.1 answers it with PUBREC.
                    if (qos > 1) {
                        return false;
                    }
                    if (qos == 1) {
                        write(0x40, new byte[]{body[offset], body[offset + 1]});
                        offset += 2;
                    }
                    // The retain flag is ignored and nothing is kept for later subscribers, unlike
                    // MQTT 3.1.1.
                    received(topic, new String(body, offset, body.length - offset, StandardCharsets.UTF_8));
                    return true;
                }
                case 12: // PINGREQ
                    write(0xd0, new byte[0]);
                    return true;
                case 14: // DISCONNECT
                    return false;
                // SUBSCRIBE and UNSUBSCRIBE get no SUBACK or UNSUBACK, which MQTT 3.1.1 requires;
                // delivery follows domain registration, not subscriptions.
                default: // PUBACK and others need no answer
                    return true;
            }
        }

        /** What a device sends to the server. */
        void received(String topic, String message) {
            String[] parts = topic.split("/");
            if (topic.equals("ping")) {
                send("pong", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[1].equals("register")) {
                devices.computeIfAbsent(parts[0], k -> ConcurrentHashMap.newKeySet()).add(this);
                Matcher msgId = Pattern.compile("\"msgId\"\\s*:\\s*(\"[^\"]*\")").matcher(message);
                String ack = "{\"code\":200,\"msgId\":" + (msgId.find() ? msgId.group(1) : "\"\"") + "}";
                send(parts[0] + "/registerack", ack.getBytes(StandardCharsets.UTF_8));
            } else {
                publish(topic, message);
            }
        }

        void send(String topic, byte[] payload) {
            byte[] name = topic.getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[2 + name.length + payload.length];
            body[0] = (byte) (name.length >> 8);
            body[1] = (byte) name.length;
            System.arraycopy(name, 0, body, 2, name.length);
            System.arraycopy(payload, 0, body, 2 + name.length, payload.length);
            try {
                write(0x30, body);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void write(int header, byte[] body) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int length = body.length;
            do {
                int b = length & 0x7f;
                length >>= 7;
                packet.write(length > 0 ? b | 0x80 : b);
            } while (length > 0);
            packet.write(body);
            out.write(packet.toByteArray());
            out.flush();
        }

        void close() {
            sessions.remove(this);
            for (Set<Session> set : devices.values()) {
                set.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

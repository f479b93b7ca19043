// Stand-in for the account (URS) sign-in server, which can't be had: a plain HTTP server on this
// machine that answers the SDK's requests (see com.netease.loginapi.NELoginAPI) from what it is
// sent. It sends no SMS: a code "texted" to a number is kept, and printed, for the user to read.
// Point the SDK at it with the system property urs.server=<url start() gives>.
package com.netease.loginapi.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountServer {
    /** Codes a number may be sent before it is locked. */
    static final int CODES_BEFORE_LOCK = 3;
    static final String UNLOCK_NUMBER = "1069000000";

    private final PrivateKey serverKey;
    private final PublicKey clientKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> codeCounts = new HashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private HttpServer server;

    /**
     * @param serverPrivateKey Base64 PKCS#8 RSA key the server signs its init answers with
     * @param clientPublicKey Base64 X.509 RSA key the app's init requests are checked with
     */
    public AccountServer(String serverPrivateKey, String clientPublicKey) throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        serverKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(serverPrivateKey)));
        clientKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(clientPublicKey)));
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one) and gives the URL to set as urs.server. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mob/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code texted to the number, or null. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        Map<String, String> answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), form);
        } catch (Exception e) {
            answer = refusal(500, String.valueOf(e));
        }
        byte[] body = (answer == null ? "" : json(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized Map<String, String> answer(String path, Map<String, String> form) throws Exception {
        if ("/mob/init".equals(path)) {
            return init(form);
        }
        if (!apps.containsKey(String.valueOf(form.get("id")))) {
            return refusal(401, "unknown app id");
        }
        switch (path) {
            case "/mob/sms/acquire":
                return acquire(form.get("mobile"));
            case "/mob/sms/verify":
                return verify(form.get("mobile"), form.get("code"));
            case "/mob/token/check":
                String[] account = form.get("token") == null ? null : tokens.get(form.get("token"));
                return account == null ? refusal(420, "invalid token") : account(account, form.get("token"));
            case "/mob/oauth/exchange":
                return exchange(form.get("channel"), form.get("accessToken"), form.get("openId"));
            default:
                return null;
        }
    }

    private Map<String, String> init(Map<String, String> form) throws Exception {
        String product = form.get("product");
        String ts = form.get("ts");
        String sign = form.get("sign");
        if (product == null || ts == null || sign == null) {
            return refusal(400, "product, ts and sign are needed");
        }
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(clientKey);
        check.update((product + ts).getBytes(StandardCharsets.UTF_8));
        if (!check.verify(Base64.getMimeDecoder().decode(sign))) {
            return refusal(401, "bad signature");
        }
        String id = hex(8);
        String key = hex(16);
        apps.put(id, key);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(serverKey);
        signer.update((id + key).getBytes(StandardCharsets.UTF_8));
        Map<String, String> answer = ok();
        answer.put("id", id);
        answer.put("key", key);
        answer.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
        return answer;
    }

    private Map<String, String> acquire(String mobile) {
        if (mobile == null || !mobile.matches("(\\d{1,4}-)?\\d{5,15}")) {
            return refusal(400, "invalid mobile");
        }
        int count = codeCounts.containsKey(mobile) ? codeCounts.get(mobile) : 0;
        if (count >= CODES_BEFORE_LOCK) {
            Map<String, String> answer = refusal(412, "too many codes: text the unlock code to unlock");
            answer.put("number", UNLOCK_NUMBER);
            answer.put("unlockCode", hex(3));
            return answer;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeCounts.put(mobile, count + 1);
        System.out.println("[AccountServer] SMS to " + mobile + ": " + code);
        return ok();
    }

    private Map<String, String> verify(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return refusal(413, "wrong code");
        }
        codes.remove(mobile);
        codeCounts.remove(mobile);
        String[] account = account("sms:" + mobile, "m" + mobile.replace("-", "") + "@sms.login.example");
        String token = hex(16);
        tokens.put(token, account);
        return account(account, token);
    }

    private Map<String, String> exchange(String channel, String accessToken, String openId) {
        if (channel == null || accessToken == null) {
            return refusal(400, "channel and accessToken are needed");
        }
        String user = openId != null ? openId : accessToken;
        String[] account = account("oauth" + channel + ":" + user, user + "@" + channel + ".oauth.login.example");
        String token = hex(16);
        tokens.put(token, account);
        Map<String, String> answer = ok();
        answer.put("username", account[0]);
        answer.put("token", token);
        return answer;
    }

    /** The account {name, ssn} of a login, made at its first use. */
    private String[] account(String login, String name) {
        String[] account = accounts.get(login);
        if (account == null) {
            account = new String[]{name, hex(8)};
            accounts.put(login, account);
        }
        return account;
    }

    private Map<String, String> account(String[] account, String token) {
        Map<String, String> answer = ok();
        answer.put("mobileAccount", account[0]);
        answer.put("ssn", account[1]);
        answer.put("token", token);
        return answer;
    }

    private static Map<String, String> ok() {
        return refusal(200, "ok");
    }

    private static Map<String, String> refusal(int code, String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("retCode", String.valueOf(code));
        answer.put("message", message);
        return answer;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(out.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** retCode as a number, the rest as strings. */
    private static String json(Map<String, String> answer) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : answer.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(e.getKey()).append("\":");
            if ("retCode".equals(e.getKey())) {
                sb.append(e.getValue());
            } else {
                sb.append('"').append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append('}').toString();
    }

    /**
     * Makes the server's and the app's key pairs, prints the two keys the app's init takes
     * (ursServerPubKey, ursClientPriKey) and serves on 127.0.0.1:port (8080 by default).
     */
    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair serverPair = generator.generateKeyPair();
        KeyPair clientPair = generator.generateKeyPair();
        Base64.Encoder base64 = Base64.getEncoder();
        AccountServer server = new AccountServer(base64.encodeToString(serverPair.getPrivate().getEncoded()),
                base64.encodeToString(clientPair.getPublic().getEncoded()));
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("urs.server=" + url);
        System.out.println("ursServerPubKey=" + base64.encodeToString(serverPair.getPublic().getEncoded()));
        System.out.println("ursClientPriKey=" + base64.encodeToString(clientPair.getPrivate().getEncoded()));
    }
}

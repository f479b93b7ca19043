/*
 * Tests the "login" channel through AppDart against a local AccountServer. The RSA keys and the
 * server are made once for the whole class. Each test then points the SDK at the server through
 * the urs.server property and opens a fresh AppDart, which is closed afterwards. Replies are maps
 * with a result of success or fail and a data map; on failure, data carries error_code and
 * sometimes unlock details.
 */
package com.netease.cm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.netease.gulu.AppDart;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.stub.AccountServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "login" channel as Dart calls it, with the SDK talking to the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
    /**
     * Static so the keys and the server outlive each test instance, since JUnit creates a new
     * instance per test.
     */
    private static String serverPubKey;
    private static String clientPriKey;
    private static AccountServer server;
    private static String serverUrl;
    private AppDart dart;

    @Before
    public void setUp() throws Exception {
        // Key generation and server start happen only in the first setUp; later tests reuse them.
        if (server == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair serverPair = generator.generateKeyPair();
            KeyPair clientPair = generator.generateKeyPair();
            Base64.Encoder base64 = Base64.getEncoder();
            // Keys travel as Base64 of their encodings: the client gets the server's public key
            // and its own private key, and the server gets the other halves.
            serverPubKey = base64.encodeToString(serverPair.getPublic().getEncoded());
            clientPriKey = base64.encodeToString(clientPair.getPrivate().getEncoded());
            server = new AccountServer(base64.encodeToString(serverPair.getPrivate().getEncoded()),
                    base64.encodeToString(clientPair.getPublic().getEncoded()));
            // Port 0 lets the server choose a free port, and start returns the address the SDK is
            // pointed at.
            serverUrl = server.start(0);
        }
        System.setProperty("urs.server", serverUrl);
        dart = new AppDart(null);
    }

    @After
    public void tearDown() {
        dart.close();
    }

    /**
     * Each test its own product, so no login of another test is left in the SDK. No third-party
     * keys: ShareManager.init gets no config.
     */
    private Map<String, Object> init(String serverKey) {
        Map<String, Object> args = new HashMap<>();
        // nanoTime gives every call a different product name.
        args.put("product", "product" + System.nanoTime());
        args.put("ursServerPubKey", serverKey);
        args.put("ursClientPriKey", clientPriKey);
        return call("init", args);
    }

    private static Map<String, Object> args(String... kv) {
        Map<String, Object> map = new HashMap<>();
        // Reads the strings as name, value, name, value: args("mobile", "1") gives {mobile=1}, and
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Calls the channel as Dart does and waits for the answer the SDK gives from its thread. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, Object args) {
        return (Map<String, Object>) dart.await("login", method, args);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> reply) {
        return (Map<String, Object>) reply.get("data");
    }

    private static void assertFail(String code, Map<String, Object> reply) {
        assertEquals("fail", reply.get("result"));
        // error_code compares as a string, for example "412".
        assertEquals(code, data(reply).get("error_code"));
    }

    private Map<String, Object> acquire(String mobile, String district) {
        return call("login_acquire_mobile_code", args("mobile", mobile, "district", district));
    }

    @Test
    public void callsBeforeASuccessfulInitFail() {
        // With no init at all a call fails with -2, and an init without ursClientPriKey fails and
        // leaves later calls failing the same way.
        assertFail("-2", call("login_check_token", args()));
        Map<String, Object> noKey = args("product", "p", "ursServerPubKey", serverPubKey);
        assertEquals("fail", call("init", noKey).get("result"));
        assertFail("-2", acquire("13800000000", "86"));
    }

    @Test
    public void initRegistersTheAppWithTheServer() {
        assertEquals("success", init(serverPubKey).get("result"));
        // Registration completes after init has answered, so the test runs until the key appears.
        AppDart.runUntil(() -> NEConfig.getKey() != null);
        assertNotNull(NEConfig.getId());
        assertNotNull(NEConfig.getKey());
    }

    @Test
    public void anInitAnswerNotSignedByTheServerIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The init answer is checked against a public key unrelated to the server's signing key.
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        init(otherKey);
        // The init reply is not checked; the refusal shows as error 1024 on the next call.
        assertFail("1024", acquire("13800000001", "86"));
    }

    @Test
    public void acquireSendsTheNumberWithItsDistrict() {
        init(serverPubKey);
        assertEquals("success", acquire("91234567", "852").get("result"));
        // A district of 852 is keyed as 852- plus the number, while 86 keeps the bare number.
        assertNotNull(server.sentCode("852-91234567"));
        assertEquals("success", acquire("13800000002", "86").get("result"));
        assertNotNull(server.sentCode("13800000002"));
    }

    @Test
    public void aLockedNumberAnswersItsUnlockCodeAndNoLaterReplyKeepsIt() {
        init(serverPubKey);
        Map<String, Object> reply = null;
        // Four requests for one number, with i running from 0 to 3, are what this test expects to
        // lock it.
        for (int i = 0; i <= 3; i++) {
            reply = acquire("13800000003", "86");
        }
        assertFail("412", reply);
        assertEquals("1069000000", data(reply).get("error_unlock_number"));
        assertNotNull(data(reply).get("error_unlock_code"));

        // An input error after the lock must not repeat the unlock fields from the earlier reply.
        Map<String, Object> next = acquire("not a number", "86");
        assertFail("400", next);
        assertFalse(data(next).containsKey("error_unlock_code"));
    }

    @Test
    public void verifyLogsInAndCheckTokenAnswersTheSameAccount() {
        init(serverPubKey);
        acquire("13800000004", "86");
        // A wrong code fails first with 413; the right code, read back from the server, then logs
        // in.
        assertFail("413", call("login_verify_mobile_code", args("mobile", "13800000004", "district", "86", "code", "x")));

        Map<String, Object> login = data(call("login_verify_mobile_code",
                args("mobile", "13800000004", "district", "86", "code", server.sentCode("13800000004"))));
        assertEquals("m13800000004@sms.login.example", login.get("mobile_ydAccount"));
        assertNotNull(login.get("mobile_ssn"));
        assertNotNull(login.get("mobile_token"));
        // The login reply also carries the id and key that init registered.
        assertEquals(NEConfig.getId(), login.get("init_id"));
        assertEquals(NEConfig.getKey(), login.get("init_key"));

        Map<String, Object> check = call("login_check_token", args());
        assertEquals("success", check.get("result"));
        // The check answers the same data map as the login, compared by map equality.
        assertEquals(login, data(check));
    }

    @Test
    public void checkTokenWithoutALoginFails() {
        init(serverPubKey);
        // Init alone is not a login, so the token check fails with 420.
        assertFail("420", call("login_check_token", args()));
    }
}

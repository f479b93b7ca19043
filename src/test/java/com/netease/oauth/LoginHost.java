/*
 * Starts the app with LoginPlugin inited, ready for the "login" methods that Dart calls. start()
 * creates two RSA pairs and gives the AccountServer the server's private key and the client's
 * public key. It publishes the server through the "urs.server" system property, moves the clock
 * forward, and then sends "init" with the matching opposite keys plus any third-party key pairs.
 * send() returns a one-cell reply array that stays null until the answer lands. await() waits for
 * it and call() combines the two. install() registers vendor packages, with or without a signing
 * certificate, in Robolectric's package manager.
 */
package com.netease.oauth;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.netease.gulu.AppDart;
import com.netease.gulu.MainActivity;
import com.netease.loginapi.stub.AccountServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The app started with LoginPlugin inited, and Dart's side of "login". */
public class LoginHost {
    /** The signature the WeChat SDK checks WeChat's package against. */
    public static final String WX_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The running app, closed by the tests in their teardown.
     */
    public final AppDart app;
    /** MainActivity, whose engine holds LoginPlugin. */
    public final MainActivity activity;

    /**
     * Private so that instances come only from start(), which inits the plugin first.
     */
    private LoginHost(AppDart app) {
        this.app = app;
        this.activity = app.activity;
    }

    /** Starts an account server stand-in on 127.0.0.1, the app, and inits the plugin with the keys. */
    public static LoginHost start(AccountServer[] server, String... thirdPartyKeys) throws Exception {
        // 1024-bit RSA; the same generator yields both pairs.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair serverPair = generator.generateKeyPair();
        KeyPair clientPair = generator.generateKeyPair();
        Base64.Encoder base64 = Base64.getEncoder();
        // The server gets its own private key and the client's public key, while init below gives
        // the app the opposite halves, so each side can read what the other sends.
        server[0] = new AccountServer(base64.encodeToString(serverPair.getPrivate().getEncoded()),
                base64.encodeToString(clientPair.getPublic().getEncoded()));
        // start(0) takes a free port, and its return value is set as the "urs.server" property
        // before the app is created.
        System.setProperty("urs.server", server[0].start(0));
        // a device has been up a while: the 3 s guard between logins of a channel counts from boot
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // Made only after the property is set and the clock advanced.
        LoginHost host = new LoginHost(new AppDart(null));
        Map<String, Object> args = new HashMap<>();
        args.put("product", "gulu");
        args.put("ursServerPubKey", base64.encodeToString(serverPair.getPublic().getEncoded()));
        args.put("ursClientPriKey", base64.encodeToString(clientPair.getPrivate().getEncoded()));
        // Extra keys come as name/value pairs, for example ("wechatAuthAppId", "wxapp") becomes
        // args["wechatAuthAppId"] = "wxapp"; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < thirdPartyKeys.length; i += 2) {
            args.put(thirdPartyKeys[i], thirdPartyKeys[i + 1]);
        }
        // init is awaited, so the plugin is ready before start returns.
        host.call("init", args);
        return host;
    }

    /**
     * Makes a package visible as installed to the app's PackageManager queries; with a null
     * signature the PackageInfo has no signatures array at all.
     */
    public static void install(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (signature != null) {
            info.signatures = new Signature[]{new Signature(signature)};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Calls a "login" method as Dart does; the answer lands in the array's one cell. */
    public Object[] send(String method, Map<String, Object> args) {
        // Null means "no answer yet", which is what await() waits on.
        Object[] reply = new Object[1];
        app.call("login", method, args, reply);
        return reply;
    }

    /** Runs the main looper until the answer comes. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> await(Object[] reply) {
        AppDart.runUntil(() -> reply[0] != null);
        return (Map<String, Object>) reply[0];
    }

    /**
     * Blocks, through await, until the answer to this one call arrives.
     */
    public Map<String, Object> call(String method, Map<String, Object> args) {
        return await(send(method, args));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> data(Map<String, Object> reply) {
        // Unchecked cast: the reply's "data" entry is assumed to hold only string values.
        return (Map<String, String>) reply.get("data");
    }
}

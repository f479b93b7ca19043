/*
 * Checks that an Alipay authorization failure from the URSOauth ALIPAY_V2 channel reaches the
 * caller's onError with the SDK's status code. Before the app starts, keepConnectionsLocal
 * installs a default ProxySelector. Loopback hosts go direct, so the local account server still
 * works, and any other host is sent to an HTTP proxy address where nothing listens. stop()
 * restores the saved selector after closing the app and the account server.
 */
package com.netease.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.gulu.AppDart;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.stub.AccountServer;
import com.netease.oauth.expose.AlipayAuthConfig;
import com.netease.oauth.expose.AuthConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The served AuthTask, with no Alipay app on the device, asks Alipay's servers: every connection
 * that is not to this machine goes to a closed local port instead (an HTTP proxy, so that not even
 * their names are looked up), so it answers a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayAuthorizerTest {
    /**
     * A one-cell array so that LoginHost.start can hand back the AccountServer it creates, which
     * stop() then shuts down.
     */
    private final AccountServer[] account = new AccountServer[1];
    /**
     * The selector in place before the test, saved so that stop() can put it back and later tests
     * connect normally.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private LoginHost host;

    @After
    public void stop() {
        host.app.close();
        account[0].stop();
        ProxySelector.setDefault(proxies);
    }

    private static void keepConnectionsLocal() throws IOException {
        final int closedPort;
        // Opening a ServerSocket on port 0 and closing it at once yields a port number on which
        // nothing listens, so proxied connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Loopback hosts bypass the proxy, so the account server started by LoginHost
                // stays reachable.
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                // With an HTTP proxy, the client sends the whole request to the proxy address, so
                // the remote host name is never resolved on this machine.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            // Nothing needs recording here: the refused connection already fails the request that
            // made it.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Test
    public void authTaskFailureIsHandedOnWithItsStatus() throws Exception {
        // Installed before the app starts, so every connection made during init and authorization
        // goes through this selector.
        keepConnectionsLocal();
        host = LoginHost.start(account);
        // The app id "2021" here matches the app_id in the authorization string passed below.
        URSOauth.setup(new AlipayAuthConfig("2021", "secret", true));
        assertTrue(URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.ALIPAY_V2) instanceof AlipayAuthorizer);

        final Object[] outcome = new Object[1];
        URSOauth.obtain().authorize(host.activity, AuthConfig.AuthChannel.ALIPAY_V2, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object result, Object tag) {
                outcome[0] = result;
            }

            @Override
            public void onError(URSAPI api, int type, int code, Object result, Object tag) {
                // onError stores the api and the code joined by a space, so the assertion compares
                // one string such as "AUTH_ALIPAY 4000".
                outcome[0] = api + " " + code;
            }
        }, "app_id=2021&method=alipay.open.auth.sdk.code.get");
        // The callback fires asynchronously; the test waits until either branch has filled the
        // cell.
        AppDart.runUntil(() -> outcome[0] != null);
        // 4000: the SDK's "system busy" status, as it answers when Alipay can't be reached
        assertEquals("AUTH_ALIPAY 4000", outcome[0]);
    }
}

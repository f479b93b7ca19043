/*
 * Static volatile fields shared by the whole process. The public getters expose only the
 * server-given id and key and the login token; the setters and the app's keys stay
 * package-private. The order is setApp first, then a successful init fills id and key, then a
 * login fills the token.
 */
package com.netease.loginapi;

/**
 * The SDK's state: the app's product and keys given to URSdk.createAPI, the id and key the server
 * gave at init, and the token of the account logged in.
 */
public class NEConfig {
    private static volatile String product;
    private static volatile String serverPubKey;
    private static volatile String clientPriKey;
    private static volatile String id;
    private static volatile String key;
    private static volatile String token;

    public static String getId() {
        return id;
    }

    public static String getKey() {
        return key;
    }

    public static String getToken() {
        return token;
    }

    static String getProduct() {
        return product;
    }

    static String getServerPubKey() {
        return serverPubKey;
    }

    static String getClientPriKey() {
        return clientPriKey;
    }

    /**
     * A new app drops the init and, for another product, the login.
     */
    static void setApp(String product, String serverPubKey, String clientPriKey) {
        // The token is dropped only when a different product replaces one already set. The first
        // setApp, or the same product again, keeps the login.
        if (NEConfig.product != null && !NEConfig.product.equals(product)) {
            token = null;
        }
        NEConfig.product = product;
        NEConfig.serverPubKey = serverPubKey;
        NEConfig.clientPriKey = clientPriKey;
        setInit(null, null);
    }

    static void setInit(String id, String key) {
        NEConfig.id = id;
        NEConfig.key = key;
    }

    static void setToken(String token) {
        NEConfig.token = token;
    }
}

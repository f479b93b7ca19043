/*
 * Holds the SDK's process-wide state in statics: the application context, the global error
 * handlers and the capabilities by name. createAPI must run first so that later calls see a
 * context; customize or attach then give an INELoginAPI bound to one callback. Errors reach the
 * handlers through dispatchError, which stops at the first handler that claims them. setup swaps
 * capabilities by name and getCapability looks them up.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account SDK's entry.
 */
public class URSdk {
    /**
     * volatile so that a context set on one thread is seen by the threads that later dispatch
     * errors or set up capabilities.
     */
    private static volatile Context context;
    /**
     * Copy-on-write, so dispatchError can iterate while handlers are being added; each loop sees
     * the list as it was when the loop began.
     */
    private static final List<URSErrorHandler> errorHandlers = new CopyOnWriteArrayList<URSErrorHandler>();
    /**
     * Keyed by getName(), so at most one capability is registered per name.
     */
    private static final Map<String, URSdkCapability> capabilities = new ConcurrentHashMap<String, URSdkCapability>();

    /**
     * Sets up the SDK for the app: its product and the RSA keys (Base64 X.509 / PKCS#8) the
     * server's replies are checked and the app's requests signed with. requestInitMobApp then
     * registers it.
     */
    public static void createAPI(Context ctx, String product, String serverPubKey, String clientPriKey) {
        // Keeps the application context rather than the one passed in, so this static field never
        // holds an activity.
        context = ctx.getApplicationContext();
        NEConfig.setApp(product, serverPubKey, clientPriKey);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Errors whose type shares a bit with the handler's type go to the handlers in the order they
     * were added, until one handles it; the call's own callback gets the error too.
     */
    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        errorHandlers.add(handler);
    }

    /**
     * Example: a handler of type IO | BISUNESS (3) and an IO error (1) give 3 & 1 = 1, so that
     * handler is asked; a RUNTIME error shares no bit with it and skips it. Because of the &&,
     * handle is called only on matching handlers, and the loop returns at the first one that
     * answers true.
     */
    static void dispatchError(URSAPI api, URSException e, Object result) {
        for (URSErrorHandler handler : errorHandlers) {
            if ((handler.getErrorType() & e.getType()) != 0
                    && handler.handle(context, api, e.getType(), e.getCode(), result)) {
                return;
            }
        }
    }

    /**
     * @param callback gets the outcomes of the API's calls; null leaves them to the error handlers
     */
    public static Customizer customize(URSAPICallback callback) {
        return new Customizer(callback);
    }

    public static INELoginAPI attach(URSAPICallback callback) {
        // Shortcut for customize(callback).build(), giving a new API object on each call.
        return customize(callback).build();
    }

    /**
     * Registers a capability under its name, replacing and releasing one of the same name.
     */
    public static void setup(URSdkCapability capability) {
        URSdkCapability old = capabilities.put(capability.getName(), capability);
        // The same object registered twice is not released, but it is set up again below.
        if (old != null && old != capability) {
            try {
                old.release();
            } catch (URSdkCapability.URSCapabilityException e) {
                NELog.e("URSdk", NELog.stackWriter(e));
            }
        }
        // The new capability is set up after the old one's release, even when that release threw.
        capability.setup(new URSdkEnv(context));
    }

    public static Object getCapability(String name) {
        URSdkCapability capability = capabilities.get(name);
        // Gives the capability's own object rather than the capability itself; null when nothing
        // is registered under the name.
        return capability == null ? null : capability.get();
    }

    /**
     * Returned by customize; each build gives a new NELoginAPI, and all of them share the one
     * callback.
     */
    public static class Customizer {
        private final URSAPICallback callback;

        Customizer(URSAPICallback callback) {
            this.callback = callback;
        }

        public INELoginAPI build() {
            return new NELoginAPI(callback);
        }
    }
}

package com.netease.cm.core.event.route;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.cm.core.a.c;
import com.netease.cm.core.event.INTCallback;
import com.netease.cm.core.event.NT;
import com.netease.cm.core.event.Route;

import java.util.Map;
import java.util.Set;

public class NTRouterManager {
    private static final String TAG = "NRRouterManager";
    public static final String SDK_ROUTE_EVENT = "sdk_route_event";
    private static String sScheme = "nt";
    private static String sAuthority = "netease";


    /**
     * A null route keeps the current values; otherwise both fields take whatever the route
     * returns.
     */
    public static void init(Route route) {
        if (route == null) {
            return;
        }
        sScheme = route.getScheme();
        sAuthority = route.getAuthority();

    }

    /**
     * 根据路由 path 和 Map 形式的参数构建 Uri
     * @param route
     * @param args
     * @return
     */
    public static Uri createUri(String route, Map<String, String> args) {

        if (TextUtils.isEmpty(route)) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder();

        builder = builder.scheme(sScheme)
                .authority(sAuthority)
                .path(route);

        if (args != null && !args.isEmpty()) {
            Set<Map.Entry<String, String>> set = args.entrySet();
            for (Map.Entry<String, String> entry: set
                    ) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * 基于指定的 Uri 进行分发
     *
     * @param context
     * @param uri
     */
    public static void route(Context context, Uri uri) {
        route(context, uri, null);
    }

    /**
     * 基于指定的 Uri 进行分发
     *
     * @param context
     * @param uri
     * @param callback
     */
    public static void route(Context context, Uri uri, INTCallback callback) {
        // Only scheme and authority are checked here, not the path, and a mismatch throws instead
        // of returning quietly as the String overload does.
        if (URIUtil.verifyNewsUri(uri)) {
            NT.getInstance().sendEvent(context, SDK_ROUTE_EVENT, callback, uri);
        } else {
            throw new IllegalArgumentException("uri must nenews://news.netease formater");
        }
    }

    /**
     * 基于指定的 String 进行分发
     *
     * @param context
     * @param uri
     */
    public static void route(Context context, String uri) {
        route(context, uri, null);
    }

    /**
     * 基于指定的 String 进行分发
     *
     * @param context
     * @param uri
     * @param callback
     */
    public static void route(Context context, String uri, INTCallback callback) {
        Uri httpUri = str2Uri(uri);
        if (httpUri == null) {
            return;
        }
        NT.getInstance().sendEvent(context, SDK_ROUTE_EVENT, callback, httpUri);
    }

    private static Uri str2Uri(String uriStr) {
        Uri uri;
        try {
            uri = Uri.parse(uriStr);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String action = URIUtil.getUriAction(uri);
            if (!sScheme.equals(scheme)
                    || !sAuthority.equals(authority)
                    || TextUtils.isEmpty(action)) {    //uri合法性检验
                c.b(TAG, "uri is illegal ----> uri = " + uri);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }


    public static String getScheme() {
        return sScheme;
    }

    public static String getAuthority() {
        return sAuthority;
    }
}

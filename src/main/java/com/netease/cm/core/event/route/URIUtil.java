package com.netease.cm.core.event.route;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.cm.core.a.c;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class URIUtil {
    /**
     * 获取 uri 中保存的路由参数
     *
     * @param uri 满足 uri 路由规则的 Uri
     */
    public static Map<String, String> getQueryParams(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Returns an empty map when there is no query; null only for a null uri.
        Map<String, String> params = new HashMap<>();
        Set<String> queries = uri.getQueryParameterNames();
        if (verifyCollection(queries)) {
            for (String key : queries) {
                // For a repeated key only the first value is kept.
                String value = uri.getQueryParameter(key);
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * 获取 uri 中保存的路由参数
     *
     * @param uri 满足 uri 路由规则的 Uri
     */
    public static String getQueryParams(Uri uri, String key) {
        if (uri == null || key == null) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    /**
     * 获取路由 Path, 路由时即拼接在 host 之后，用于标示 action(行为)
     * @param uri 满足路由规则的 Uri
     * @return 如果uri为null, 则返回null
     */
    public static String getUriAction(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        // Strips exactly one leading separator, e.g. "/article/detail" gives "article/detail"; a
        // bare "/" is returned unchanged.
        return
                (!TextUtils.isEmpty(path)
                        && path.length() > 1
                        && path.startsWith(File.separator)) ? path.substring(1) : path;
    }

    /**
     * 获取路由 Path, 路由时即拼接在 host 之后，用于标示 action(行为)
     * @param uriStr 满足路由规则的 UrlStr
     * @return 如果uriStr为空, 或者解析失败, 则返回null
     */
    public static String getUriAction(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        Uri uri;
        // Parse failures are logged and fall through to return null.
        try {
            uri = Uri.parse(uriStr);

            String path = uri.getPath();

            return
                    (!TextUtils.isEmpty(path)
                            && path.length() > 1
                            && path.startsWith(File.separator)) ? path.substring(1) : path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 校验 uri 中的 action 是否 与预期相同
     * @param expectAction
     * @param uri 满足路由规则的 uri
     */
    public static boolean verifyAction(String expectAction, Uri uri) {
        // An empty expectAction is never a match, even when the action is empty too.
        if (!TextUtils.isEmpty(expectAction) && uri != null) {
            return expectAction.equals(getUriAction(uri));
        }
        return false;
    }

    private static boolean verifyCollection(Collection<String> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * 校验是否满足 新闻 URI 规则
     * @param uri 新闻客户端内部跳转协议
     * @return true：满足, false：不满足
     */
    public static boolean verifyNewsUri(Uri uri) {
        // Checks scheme and authority against the values NTRouterManager currently holds; the path
        // is not examined.
        if (uri == null) {
            return false;
        }
        c.b("verifyUri", uri.toString());
        String scheme = uri.getScheme();
        if (!NTRouterManager.getScheme().equals(scheme)) {
            return false;
        }
        String authority = uri.getAuthority();
        if (!NTRouterManager.getAuthority().equals(authority)) {
            return false;
        }
        return true;
    }
}

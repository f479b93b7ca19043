/*
 * Joins form-encoded pairs onto a URL, starting a query or extending one.
 */
package com.netease.loginapi.http.tool;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.UrlEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlQueryBuilder {

    /**
     * Appends the pairs to the URL's query, UTF-8 encoded.
     */
    public static String build(String url, List<NamedValue> query) throws UnsupportedEncodingException {
        String encoded = UrlEncodedUtils.format(query, "utf-8");
        if (encoded.length() == 0) {
            return url;
        }
        // Example: "/p" with a=b becomes "/p?a=b", while "/p?x=1" becomes "/p?x=1&a=b".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + encoded;
    }
}

/*
 * Static helpers for the login code: a host-to-address lookup, lenient integer parsing, and
 * filling a plain object from a URL query by reflection, where fromUrlQuery uses asInt for int
 * fields and findField to locate each target field.
 */
package com.netease.loginapi.util;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;

public class Commons {

    /**
     * The host's address, or "" when it cannot be resolved.
     */
    public static String getHostIP(String host) {
        try {
            // Resolves by DNS, which can block; an unknown host or any other failure gives ""
            // instead of an exception.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static int asInt(String value, int defaultValue) {
        try {
            // The trim lets " 42 " parse as 42; null, empty or "4x" land in the catch and give
            // defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Fills a new T from a query such as a=1&amp;b=x: each name sets the field of that name
     * (String, int, long or boolean); other names are skipped. Null when T cannot be made.
     */
    public static <T> T fromUrlQuery(String query, Class<T> type) {
        try {
            // T needs a no-argument constructor it can reach; otherwise the catch returns null.
            T object = type.newInstance();
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "utf-8");
                // A pair without '=' gets the value "", so "a=1&b" sets a to 1 and b to ""; a
                // repeated name keeps its last value.
                String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "utf-8");
                Field field = findField(type, name);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(object, asInt(value, 0));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    // A value that is not a long throws here and the whole call returns null,
                    // while int fields fall back to 0.
                    field.set(object, Long.parseLong(value));
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(object, Boolean.parseBoolean(value));
                } else if (fieldType == String.class) {
                    field.set(object, value);
                }
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    private static Field findField(Class<?> type, String name) {
        // Searches T and then its superclasses, stopping before Object, so a subclass field hides
        // a same-named one above it.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}

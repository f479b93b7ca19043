/*
 * Small static checks for null and emptiness: one throws with the caller's message on null, and
 * two return true only for non-null, non-empty input.
 */
package com.netease.cm.core.utils;

import android.text.TextUtils;

import java.util.List;

public class CheckUtils {

	public static <T> T requireNonNull(T obj, String message) {
		if (obj == null) {
			throw new NullPointerException(message);
		}
		return obj;
	}

	public static <T> boolean isListNotEmpty(List<T> list) {

		return !((list == null) || list.isEmpty());
	}

	public static boolean isStringNotEmpty(String string) {

		return !TextUtils.isEmpty(string);
	}
}

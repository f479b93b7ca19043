/*
 * Wraps one object and delegates hashCode, equals and toString to it, so two wrappers are equal
 * when their wrapped values are; it also declares an unchecked runtime exception type.
 */
package com.netease.cm.core.utils;

public class ReflectUtils {
	private Object value;

	public ReflectUtils(Object value) {
		this.value = value;
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException only where the caller uses
	 * the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T) value;
	}

	@Override
	public int hashCode() {
		// These three methods need a non-null wrapped value; with null they throw
		// NullPointerException.
		return value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof ReflectUtils) ?
				value.equals(((ReflectUtils) obj).getValue()) : false;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public static class ReflectException extends RuntimeException {

		private static final long serialVersionUID = -6213149635297151442L;

		public ReflectException(String message) {
			super(message);
		}

		public ReflectException(String message, Throwable cause) {
			super(message, cause);
		}

		public ReflectException() {
			super();
		}

		public ReflectException(Throwable cause) {
			super(cause);
		}
	}
}

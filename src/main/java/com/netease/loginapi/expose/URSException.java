/*
 * Carries a failure as a type bit and a code. The factories fix the type, from wraps any other
 * Throwable, and the tag can carry the server's refusal object along with the error.
 */
package com.netease.loginapi.expose;

import java.io.IOException;

/**
 * Every SDK failure. The type says where it came from (a bit each, so handlers can take several),
 * the code what it was.
 */
public class URSException extends Exception {
    /** Network and HTTP failures, and replies that cannot be read. */
    public static final int IO = 1;
    /** The server refused the request. */
    public static final int BISUNESS = 2;
    /** Failures inside the SDK or the device, and cancelled requests. */
    public static final int RUNTIME = 536870912;

    private final int type;
    private final int code;
    /**
     * The only mutable field; setTag fills it after construction.
     */
    private Object tag;

    public URSException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public static URSException ofBisuness(int code, String message) {
        return new URSException(BISUNESS, code, message);
    }

    public static URSException ofIO(int code, String message) {
        return new URSException(IO, code, message);
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME, code, message);
    }

    /**
     * A URSException as it is; an IOException becomes an IO error (2001), anything else a runtime
     * error (2000).
     */
    public static URSException from(Throwable e) {
        // Returned as it is, keeping its type, code and tag, so wrapping it again changes nothing.
        if (e instanceof URSException) {
            return (URSException) e;
        }
        // Example: a SocketTimeoutException is an IOException, so it becomes IO 2001 with its
        // toString as the message; an IllegalStateException becomes RUNTIME 2000.
        URSException ex = e instanceof IOException ? ofIO(2001, String.valueOf(e)) : ofRuntime(2000, String.valueOf(e));
        // Keeps the wrapped throwable as the cause, so its stack trace survives in logs.
        ex.initCause(e);
        return ex;
    }

    /**
     * Always throws; from(e) decides the type and code.
     */
    public static void throwError(Exception e) throws URSException {
        throw from(e);
    }

    /**
     * Only a single known bit gets a name; a combined mask such as 3 prints as TYPE_3.
     */
    public static String typeDescription(int type) {
        switch (type) {
            case IO:
                return "IO";
            case BISUNESS:
                return "BISUNESS";
            case RUNTIME:
                return "RUNTIME";
            default:
                return "TYPE_" + type;
        }
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns this, so a factory call can be tagged and thrown in one expression.
     */
    public URSException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        // For example, type 2, code 460 and message "x" give URSException[BISUNESS:460]x, with no
        // space before the message.
        return "URSException[" + typeDescription(type) + ":" + code + "]" + getMessage();
    }
}

/*
 * Static factory for Failure: either a cancelled failure with a fixed message whose isCancelled
 * returns true, or one wrapping a throwable.
 */
package com.netease.cm.core.failure;

public class FailureFactory {

    public static Failure createCancelled() {
        Failure e = new Failure("This action has been cancelled");
        e.causedByCancel();
        return e;
    }

    public static Failure createFromThrowable(Throwable cause){
        return new Failure(cause);
    }
}

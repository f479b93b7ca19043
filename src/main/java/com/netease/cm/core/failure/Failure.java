/*
 * Checked exception carrying a cancelled flag; the constructors and causedByCancel are
 * package-private, so only same-package code creates or flags instances.
 */
package com.netease.cm.core.failure;

public class Failure extends Exception {

    private boolean cancelled;

    Failure(String message) {
        super(message);
    }

    Failure(Throwable cause) {
        super(cause);
    }

    void causedByCancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

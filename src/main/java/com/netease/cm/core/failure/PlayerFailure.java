/*
 * Failure subtype for playback errors, classified by one of three TYPE constants that same-package
 * code assigns through setType; until then the type is 0.
 */
package com.netease.cm.core.failure;

public class PlayerFailure extends Failure {

    public final static int TYPE_SOURCE = 1;

    public final static int TYPE_RENDERER = 2;

    public final static int TYPE_UNEXPECTED = 3;

    private int type;

    PlayerFailure(String message) {
        super(message);
    }

    void setType(int type) {
        this.type = type;
    }

}

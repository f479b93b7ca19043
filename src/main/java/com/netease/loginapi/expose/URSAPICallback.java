/*
 * Gets one call's outcome: onSuccess with the parsed result, or onError with the URSException's
 * type and code. Both receive the tag the request was sent with.
 */
package com.netease.loginapi.expose;

/**
 * Receives the outcome of one SDK call on the main thread.
 */
public interface URSAPICallback {

    void onSuccess(URSAPI api, Object result, Object tag);

    /**
     * @param errorType one of the URSException types
     * @param errorCode the server's code, or the SDK's own
     * @param result the server's error object where it sent one, else the message
     */
    void onError(URSAPI api, int errorType, int errorCode, Object result, Object tag);
}

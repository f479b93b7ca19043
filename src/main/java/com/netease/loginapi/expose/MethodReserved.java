package com.netease.loginapi.expose;

/**
 * Marks a class whose public methods are part of the SDK's API and must stay as written.
 */
public interface MethodReserved {
}

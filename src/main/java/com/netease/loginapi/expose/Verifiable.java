/*
 * One method, vertify, answers whether the response is complete enough to use.
 */
package com.netease.loginapi.expose;

/**
 * A response that can tell whether it holds what its request asked for.
 */
public interface Verifiable {

    boolean vertify();
}

package com.netease.loginapi.expose;

/**
 * Marks a class whose fields and names are part of the SDK's exchanged data and must stay as
 * written.
 */
public interface Reserved {
}

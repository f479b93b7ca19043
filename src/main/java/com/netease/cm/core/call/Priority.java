/*
 * Declaration order fixes the ordinals, with LOW at 0 and IMMEDIATE at 3.
 */
package com.netease.cm.core.call;

/**
 * Priority of a call or an image request, lowest first.
 */
public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
}

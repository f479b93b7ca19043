package com.netease.cm.core.lifecycle.observer;

/**
 * Marker interface for lifecycle observers.
 */
public interface Observer {
}

package com.netease.cm.core.lifecycle;

/**
 * A representation of a lifecycle for some application or component.
 *
 */
public interface Lifecycle {

    /**
     * An interface for classes that want to listen to lifecycle events.
     */
    interface Listener {

        /**
         * Called when the lifecycle starts.
         */
        void onStart();

        /**
         * Called when the lifecycle stops.
         */
        void onStop();

        /**
         * Called when the lifecycle is destroyed.
         */
        void onDestroy();
    }
}

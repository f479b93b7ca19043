package com.netease.cm.core.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

class LifecycleDispatcher implements Lifecycle {

    /**
     * Weak keys let listeners be collected without removal; a dropped listener gets no further
     * events.
     */
    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());

    private boolean started;
    private boolean destroyed;

    void start() {
        // Flags are updated before listeners are called, so they already see the new state.
        started = true;
        for (Listener listener : snapshot(listeners)) {
            listener.onStart();
        }
    }

    void stop() {
        started = false;
        for (Listener listener : snapshot(listeners)) {
            listener.onStop();
        }
    }

    void destroy() {
        destroyed = true;
        for (Listener listener : snapshot(listeners)) {
            listener.onDestroy();
        }
    }

    /**
     * Returns a copy of the contents of the given collection that is safe to iterate over.
     *
     * @param collection The collection to copy.
     * @param <T> The type of the collection.
     */
    public <T> List<T> snapshot(Collection<T> collection){
        // Iterating a copy lets listeners change the set during a callback, and holds strong
        // references so entries cannot vanish mid-loop.
        List<T> list = new ArrayList<>(collection.size());
        for (T item : collection){
            list.add(item);
        }
        return list;
    }
}

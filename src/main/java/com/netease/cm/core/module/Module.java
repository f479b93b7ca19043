/*
 * Named module that holds a configuration and builds its worker from it lazily, on the first
 * getWorker call; subclasses supply createWorker.
 */
package com.netease.cm.core.module;

public abstract class Module<Worker, Config> {

    private volatile Worker worker;

    private String name;

    private Config config;

    public Module(String name, Config config){
        this.name = name;

        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    protected Worker getWorker() {
        // The volatile field publishes a worker built under the lock, and the second check stops
        // two threads from both creating one; a null result is not kept, so creation is tried
        // again.
        if (worker == null) {
            synchronized (this) {
                if (worker == null) {
                    worker = createWorker(config);
                }
            }
        }
        return worker;
    }

    protected abstract Worker createWorker(Config config);
}

/*
 * Abstract Module subtype that requires a name and a configuration at construction and adds
 * nothing else.
 */
package com.netease.cm.core.module;

public abstract class ConfiguredModule<Worker, Config> extends Module<Worker, Config> {

    public ConfiguredModule(String name, Config config) {
        super(name, config);
    }

}

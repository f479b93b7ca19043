/*
 * An add-on's lifecycle: URSdk.setup registers it by getName and calls setup with the SDK's
 * context. A later capability of the same name causes release first.
 */
package com.netease.loginapi;

/**
 * An add-on of the SDK, registered with URSdk.setup and found again by its name.
 */
public interface URSdkCapability {

    void setup(URSdkEnv env);

    String[] requirePermissions();

    /**
     * Called when a capability of the same name replaces this one.
     */
    void release() throws URSCapabilityException;

    /**
     * The object URSdk.getCapability gives for the name.
     */
    Object get();

    String getName();

    String requiredMinSdkVersion();

    /**
     * A checked failure of release; URSdk logs it and still sets up the replacement.
     */
    class URSCapabilityException extends Exception {
    }
}

package com.netease.cm.push;

/**
 * Collects flags by OR, so calling a with method twice has no extra effect; with none set, init
 * receives 0.
 */
public class PushFlagsBuilder {
    private int flags = 0;

    public PushFlagsBuilder withFlag2() {
        flags |= 0x2;
        return this;
    }

    public PushFlagsBuilder withFlag8() {
        flags |= 0x8;
        return this;
    }

    public PushFlagsBuilder withFlag16() {
        flags |= 0x10;
        return this;
    }

    public PushFlagsBuilder withFlag32() {
        flags |= 0x20;
        return this;
    }

    public PushFlagsBuilder withFlag64() {
        flags |= 0x40;
        return this;
    }

    public PushFlagsBuilder withFlag128() {
        flags |= 0x80;
        return this;
    }

    /**
     * Package-private; initPush reads it when it calls the SDK init.
     */
    int getFlags() {
        return flags;
    }
}

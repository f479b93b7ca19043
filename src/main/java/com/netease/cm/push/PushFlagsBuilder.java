/*
 * Collects push channel choices as bits in one int, which PushPlugin.initPush passes to the SDK
 * init.
 */
package com.netease.cm.push;

public class PushFlagsBuilder {
    private int flags = 0;

    public PushFlagsBuilder withGeTui() {
        flags |= 0x2;
        return this;
    }

    public PushFlagsBuilder withXiaomi() {
        flags |= 0x8;
        return this;
    }

    public PushFlagsBuilder withHuawei() {
        flags |= 0x10;
        return this;
    }

    public PushFlagsBuilder withMeizu() {
        flags |= 0x20;
        return this;
    }

    public PushFlagsBuilder withOppo() {
        flags |= 0x40;
        return this;
    }

    public PushFlagsBuilder withVivo() {
        flags |= 0x80;
        return this;
    }

    /**
     * Calls are ORed, so order and repeats do not matter. For example, withGeTui then withHuawei
     * gives 0x12, which is 18.
     */
    int getFlags() {
        return flags;
    }
}

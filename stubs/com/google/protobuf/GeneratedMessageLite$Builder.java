/*
 * Stand-in for protobuf-lite's GeneratedMessageLite.Builder (stubs/, see README): writes go to
 * instance, which is copied first once build() has frozen it.
 */
package com.google.protobuf;

public class GeneratedMessageLite$Builder<MessageType extends GeneratedMessageLite> {
    public MessageType instance;

    public GeneratedMessageLite$Builder(MessageType defaultInstance) {
        this.instance = defaultInstance;
    }

    public final void copyOnWriteInternal() {
        instance = (MessageType) instance.mutableCopy();
    }

    public final MessageType build() {
        instance.markImmutable();
        return instance;
    }
}

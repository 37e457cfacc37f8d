/*
 * Stand-in for protobuf-lite's RawMessageInfo (stubs/, see README): the message schema as its
 * generated code lists it. objects holds the presence bit field's name, then each field's name in
 * field-number order (1, 2, ...), each enum field followed by its verifier.
 */
package com.google.protobuf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class RawMessageInfo {
    final GeneratedMessageLite defaultInstance;
    final Object[] objects;

    public RawMessageInfo(GeneratedMessageLite defaultInstance, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.objects = objects;
    }

    /** The bit field first, then the fields in field-number order. */
    List<Field> fields() throws NoSuchFieldException {
        List<Field> fields = new ArrayList<>();
        for (Object object : objects) {
            if (object instanceof String) {
                fields.add(defaultInstance.getClass().getDeclaredField((String) object));
            }
        }
        return fields;
    }
}

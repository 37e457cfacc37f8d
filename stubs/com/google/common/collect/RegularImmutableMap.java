/* Stand-in for Guava's RegularImmutableMap (stubs/, see README): the map that builders make. */
package com.google.common.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RegularImmutableMap<K, V> extends ImmutableMap<K, V> {
    public static final ImmutableMap EMPTY = new RegularImmutableMap<>(new LinkedHashMap<>());

    RegularImmutableMap(Map<K, V> entries) {
        super(entries);
    }
}

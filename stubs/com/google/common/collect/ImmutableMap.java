/*
 * Stand-in for Guava's ImmutableMap (stubs/, see README): the members this app calls, over an
 * unmodifiable insertion-ordered map.
 */
package com.google.common.collect;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public abstract class ImmutableMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> entries;

    ImmutableMap(Map<K, V> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        return entries.entrySet();
    }
}

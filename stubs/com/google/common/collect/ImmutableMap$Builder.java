/* Stand-in for Guava's ImmutableMap.Builder (stubs/, see README): the members this app calls. */
package com.google.common.collect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImmutableMap$Builder<K, V> {
    private final List<Map.Entry<K, V>> entries;

    public ImmutableMap$Builder(int expectedSize) {
        entries = new ArrayList<>(expectedSize);
    }

    public void put(K key, V value) {
        entries.add(Map.entry(key, value));
    }

    /** Throws IllegalArgumentException when one key was put twice. */
    public ImmutableMap<K, V> buildOrThrow() {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            if (map.put(entry.getKey(), entry.getValue()) != null) {
                throw new IllegalArgumentException("Multiple entries with same key: " + entry.getKey());
            }
        }
        return new RegularImmutableMap<>(map);
    }
}

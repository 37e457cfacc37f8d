/*
 * Stand-in for Guava's ImmutableMap (stubs/, see README): the members this app calls, over an
 * unmodifiable insertion-ordered map.
 */
package com.google.common.collect;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ImmutableMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> entries;

    ImmutableMap(Map<K, V> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    @Override
    public final EntrySet<K, V> entrySet() {
        return new EntrySet<>(entries.entrySet());
    }

    /** The entries in insertion order; iterator_2 is the name the callers use. */
    public static final class EntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
        private final Set<Map.Entry<K, V>> entries;

        EntrySet(Set<Map.Entry<K, V>> entries) {
            this.entries = entries;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return entries.iterator();
        }

        public Iterator<Map.Entry<K, V>> iterator_2() {
            return iterator();
        }

        @Override
        public int size() {
            return entries.size();
        }
    }
}

/*
 * Immutable pair: both fields are fixed at construction and may hold null.
 */
package com.yx.basic.bean;

/**
 * A key and its value: a query pair of a URL or an entry of a map.
 */
public class KeyValue<K, V> {

    private final K key;
    private final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Same as the constructor, but lets the compiler infer K and V at the call site.
     */
    public static <K, V> KeyValue<K, V> create(K key, V value) {
        return new KeyValue<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}

/*
 * Key-value cache contract whose get gives null for any key it does not currently hold.
 */
package app.tag.function;

/**
 * A cache that may drop entries; get() returns null for a key it doesn't hold.
 */
public interface Cache<K, V> {
    V get(K key);
    void put(K key, V value);
}

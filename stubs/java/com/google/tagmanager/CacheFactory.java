// Stand-in for the tag manager's CacheFactory: only its CacheSizeManager, which measures one cache entry.
package com.google.tagmanager;

public class CacheFactory {

    public interface CacheSizeManager<K, V> {
        int sizeOf(K key, V value);
    }
}

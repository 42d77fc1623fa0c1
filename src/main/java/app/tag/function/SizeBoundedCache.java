/*
 * Map-backed cache that keeps the total of entry sizes, as measured by the size manager, within
 * maxSize by evicting entries on put. Every access is synchronized on the instance.
 */
package app.tag.function;

import com.google.tagmanager.CacheFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SizeBoundedCache<K, V> implements Cache<K, V> {
    public final int maxSize;
    public final CacheFactory.CacheSizeManager<K, V> sizeManager;
    /**
     * HashMap iteration order decides which entries are evicted, so they are not necessarily the
     * oldest or least used.
     */
    public final Map<K, V> entries = new HashMap<>();
    /**
     * Sum of sizeOf over the stored entries, plus the new value's size while a put is running.
     */
    public int currentSize;

    public SizeBoundedCache(int maxSize, CacheFactory.CacheSizeManager<K, V> sizeManager) {
        this.maxSize = maxSize;
        this.sizeManager = sizeManager;
    }

    @Override
    public synchronized V get(K key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        // Null keys and values are rejected, so a null from get always means the key is absent.
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        // An entry the key already holds is replaced, so its size no longer counts.
        V previous = entries.remove(key);
        if (previous != null) {
            currentSize -= sizeManager.sizeOf(key, previous);
        }

        currentSize += sizeManager.sizeOf(key, value);
        // Example: with maxSize 10 and entries A=4 and B=4, currentSize is 8. Putting C=5 raises
        // it to 13. Evicting A leaves 9, which fits, so the loop stops and C is added. The new
        // entry is not yet in the map and is never evicted. If it alone exceeds maxSize, every
        // other entry is removed and currentSize stays above the limit.
        if (currentSize > maxSize) {
            // Evict entries until the total size fits the limit again.
            Iterator<Map.Entry<K, V>> entryIterator = entries.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<K, V> entry = entryIterator.next();
                currentSize -= sizeManager.sizeOf(entry.getKey(), entry.getValue());
                entryIterator.remove();
                if (currentSize <= maxSize) {
                    break;
                }
            }
        }

        entries.put(key, value);
    }
}

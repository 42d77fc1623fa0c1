/*
 * Cache backed by Android's LruCache. Its capacity is measured in the units the supplied
 * CacheSizeManager assigns to each entry, not in entry counts.
 */
package app.tag.function;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import com.google.tagmanager.CacheFactory;

/**
 * android.util.LruCache is only available from API level 12.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class SizeLimitedCache<K, V> implements Cache<K, V> {
	public LruCache<K, V> cache;

	public SizeLimitedCache(int maxSize, CacheFactory.CacheSizeManager<K, V> sizeManager) {
		cache = new LruCache<K, V>(maxSize) {
			@Override
			public int sizeOf(K key, V value) {
				// LruCache adds up these per-entry sizes against maxSize and evicts the least
				// recently used entries once the total exceeds it.
				return sizeManager.sizeOf(key, value);
			}
		};
	}

	@Override
	public V get(K key) {
		return cache.get(key);
	}

	/**
	 * @param key   - must not be null.
	 * @param value - must not be null.
	 */
	@Override
	public void put(K key, V value) {
		cache.put(key, value);
	}
}

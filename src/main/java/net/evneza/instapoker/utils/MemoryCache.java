/*
 * In-memory bitmap cache keyed by URL, backed by an LruCache measured in kilobytes and capped at
 * one eighth of the VM's maximum heap.
 */
package net.evneza.instapoker.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
    public LruCache<String, Bitmap> cache;

    public MemoryCache() {
        // With a 256 MB maximum heap, this gives 262144 KB, so cacheSize is 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in kilobytes to match the units of cacheSize.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void clear() {
        cache.evictAll();
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        // Null or empty URLs and null bitmaps are ignored.
        if (cache != null && url != null && url.length() > 0 && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}

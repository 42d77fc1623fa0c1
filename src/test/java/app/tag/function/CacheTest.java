/*
 * Checks that SizeBoundedCache and SizeLimitedCache keep the summed size of their entries within a
 * bound of 10 by evicting entries. Both are sized by a CacheSizeManager that counts a value's
 * string length. The first test overfills both caches and checks which entry goes. The second puts
 * a key again and checks that its old size is no longer counted.
 */
package app.tag.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.tagmanager.CacheFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void bothCachesEvictToKeepTheTotalSizeUnderTheBound() {
        // Each value weighs its length, so "12345" counts 5 and "1" counts 1.
        CacheFactory.CacheSizeManager<String, String> length = (key, value) -> value.length();
        SizeBoundedCache<String, String> bounded = new SizeBoundedCache<>(10, length);
        SizeLimitedCache<String, String> limited = new SizeLimitedCache<>(10, length);
        for (Cache<String, String> cache : Arrays.<Cache<String, String>>asList(bounded, limited)) {
            cache.put("a", "12345");
            cache.put("b", "12345");
            cache.get("a");
            // After "a" and "b" the total is 10; adding "c" would make 11, so exactly one of the
            // five-long entries has to go.
            cache.put("c", "1");
            assertEquals("1", cache.get("c"));
            // The two null checks differ only when exactly one of "a" and "b" was evicted.
            assertNotEquals(cache.get("a") == null, cache.get("b") == null);
        }
        // One five-long entry plus "c" leaves 5 + 1 = 6.
        assertEquals(6, bounded.currentSize);
        // The LRU cache drops the entry read least recently.
        assertNull(limited.get("b"));
        assertEquals("12345", limited.get("a"));
    }

    @Test
    public void puttingAKeyAgainCountsOnlyItsNewSize() {
        CacheFactory.CacheSizeManager<String, String> length = (key, value) -> value.length();
        SizeBoundedCache<String, String> bounded = new SizeBoundedCache<>(10, length);
        for (Cache<String, String> cache : Arrays.<Cache<String, String>>asList(bounded, new SizeLimitedCache<>(10, length))) {
            cache.put("b", "12345");
            cache.put("a", "12");
            // Replacing "b" gives 2 + 4 = 6; if the old 5 were still counted, the total would be
            // 11 and an entry would be evicted, failing the reads below.
            cache.put("b", "1234");
            assertEquals("12", cache.get("a"));
            assertEquals("1234", cache.get("b"));
        }
        assertEquals(6, bounded.currentSize);
    }
}

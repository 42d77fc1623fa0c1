/*
 * Checks TokenBucket with a capacity of 2: each check spends a token, a check fails when none are
 * left, and tokens come back as time passes, never more than the capacity.
 */
package app.tag.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenBucketTest {

    @Test
    public void spendsTokensRefusesWhenEmptyAndRefillsWithTime() {
        TokenBucket bucket = new TokenBucket(2, 1000);
        assertTrue(bucket.check());
        assertTrue(bucket.check());
        assertFalse(bucket.check());

        // Moving lastRefillTime back makes 1500 ms look elapsed without sleeping, which earns
        // enough for one more check but not two.
        bucket.lastRefillTime -= 1500;
        assertTrue(bucket.check());
        assertFalse(bucket.check());

        // A long wait refills up to the capacity only.
        bucket.lastRefillTime -= 60000;
        assertTrue(bucket.check());
        assertTrue(bucket.check());
        assertFalse(bucket.check());
    }
}

/*
 * Rate limiter in which each successful check spends one token. The bucket starts full and refills
 * continuously at one token per refill interval, up to capacity. By default this allows a burst of
 * 60 checks and then about one every 2000 ms.
 */
package app.tag.function;

public class TokenBucket implements Checkable {
    public final Object lock = new Object();
    public final int capacity;
    public final long refillIntervalMs;
    /**
     * Zero until the first check. Because the bucket starts full, that first check skips the
     * refill step.
     */
    public long lastRefillTime;
    public double tokens;

    public TokenBucket() {
        this(60, 2000);
    }

    public TokenBucket(int maxTokens, long refillTimeMsec) {
        this.capacity = maxTokens;
        this.tokens = this.capacity;
        this.refillIntervalMs = refillTimeMsec;
    }

    @Override
    public boolean check() {
        synchronized(lock) {
            long currTime = System.currentTimeMillis();
            if (tokens < capacity) {
                // Refill in proportion to the time elapsed since the last check.
                double refillAmt = (currTime - lastRefillTime) / (double) refillIntervalMs;
                if (refillAmt > 0.0) {
                    tokens = Math.min(capacity, tokens + refillAmt);
                }
            }

            // Updated on every check, even a failed one or one made while full, so time spent with
            // a full bucket earns no later tokens.
            lastRefillTime = currTime;
            if (tokens >= 1.0) {
                tokens -= 1.0;
                return true;
            } else {
                TagFunctionLog.debug("No more tokens available.");
                return false;
            }
        }
    }
}

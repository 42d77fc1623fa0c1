/*
 * Target for timed hits and for dispatch requests, such as the store DispatchManager creates.
 */
package app.tag.function;

public interface DispatchListener {
    public void sendHitAt(long hitTimeWallClock, String url);
    public void dispatch();
}

/*
 * Hand-off point for hit URLs and for work that must run on the thread that sends.
 */
package app.tag.function;

/**
 * Takes hits to send and runs tasks on the thread that sends them.
 */
public interface HitDispatcher {
    void sendHit(String url);
    void post(Runnable runnable);
}

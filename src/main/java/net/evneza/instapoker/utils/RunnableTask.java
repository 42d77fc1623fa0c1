/*
 * Runnable with a cooperative kill flag: kill only sets the flag, and run has to poll isKilled
 * itself.
 */
package net.evneza.instapoker.utils;

public abstract class RunnableTask implements Runnable {

    public Boolean killed = false;

    public Boolean isKilled() {
        return killed;
    }

    public void kill() {
        killed = true;
    }

    @Override
    public abstract void run();
}

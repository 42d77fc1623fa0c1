/*
 * Runs one background thread named GAThread that executes queued Runnables one at a time, in the
 * order they were posted. Each hit sent through sendHit becomes a task. On its first run, that
 * task initializes the DispatchManager with this thread as dispatcher and gets its store on this
 * thread. It then hands the hit and its wall-clock time to that store. Once any task throws, the
 * stopped flag is set, and later tasks are still taken from the queue but are dropped without
 * running.
 */
package app.tag.function;

import android.content.Context;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

public class AnalyticsThread extends Thread implements HitDispatcher {

    /**
     * Set by the first getInstance call; later calls return it and ignore their context argument.
     */
    public static AnalyticsThread instance;

    public final Context context;
    public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    public volatile DispatchListener store;
    public volatile boolean stopped = false;
    public volatile boolean quit = false;

    public AnalyticsThread(Context context) {
        super("GAThread");
        // getApplicationContext is used when a context is given; a null context is stored as null.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        // The thread starts as soon as it is constructed, so posts made right after construction
        // are run without a separate start call.
        start();
    }

    public static AnalyticsThread getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsThread(context);
        }

        return instance;
    }

    @Override
    public void run() {
        // quit is only checked between tasks; while take is blocked on an empty queue, the loop
        // cannot see it until another task arrives.
        for(;;) {
            if (quit) {
                return;
            }

            try {
                Runnable runnable = queue.take();
                if (!stopped) {
                    runnable.run();
                }
            } catch (InterruptedException ex) {
                // An interrupt is logged and the loop goes on waiting for the next task.
                TagFunctionLog.warn(ex.toString());
            } catch (Throwable thr) {
                TagFunctionLog.error("Error on GAThread: " + stackTraceToString(thr));
                TagFunctionLog.error("Google Analytics is shutting down.");
                // From here on, every queued task is still removed from the queue but not run.
                stopped = true;
            }
        }
    }

    @Override
    public void sendHit(String url) {
        // The hit is stamped with the time of this call, not the later time at which the queued
        // task runs.
        dispatchHit(url, System.currentTimeMillis());
    }

    @VisibleForTesting
    public void dispatchHit(final String url, final long hitTimeWallClock) {
        // The thread itself is passed to DispatchManager.initialize as its HitDispatcher.
        final AnalyticsThread self = this;
        post(new Runnable() {
            @Override
            public void run() {
                // The store is created lazily on this thread on first use.
                if (store == null) {
                    DispatchManager dispatchManager = DispatchManager.getInstance();
                    dispatchManager.initialize(context, self);
                    store = dispatchManager.getOrCreateStore();
                }

                store.sendHitAt(hitTimeWallClock, url);
            }
        });
    }

    @Override
    public void post(Runnable runnable) {
        queue.add(runnable);
    }

    public String stackTraceToString(Throwable thr) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        thr.printStackTrace(ps);
        ps.flush();
        return new String(bos.toByteArray());
    }
}

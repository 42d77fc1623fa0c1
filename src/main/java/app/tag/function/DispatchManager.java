/*
 * Singleton that schedules periodic dispatches of stored hits. After initialize supplies a context
 * and a HitDispatcher, getOrCreateStore creates the store, a main-looper Handler and a
 * connectivity monitor. The Handler sends itself a repeating message every
 * dispatchIntervalSeconds. Each dispatch is posted to the HitDispatcher, so store.dispatch runs on
 * that dispatcher's thread. A dispatch asked for before getOrCreateStore is remembered in
 * dispatchPending and run then. Power-save changes from the store and connectivity changes from
 * setConnected both go through setState, which stops or restarts the periodic message.
 */
package app.tag.function;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.util.VisibleForTesting;

public class DispatchManager extends DispatchPolicy {
    public static DispatchManager instance;
    /**
     * Carried as the obj of message 1, so that only messages with it trigger a dispatch and
     * removeMessages cancels only those.
     */
    public static final Object lock = new Object();

    public Context context;
    public volatile HitDispatcher dispatcher;

    /**
     * 1800 seconds, which is 30 minutes. A value of zero or less turns off every periodic and
     * requested dispatch message.
     */
    public int dispatchIntervalSeconds = 60 * 30;
    public DispatchListener store;
    public Handler handler;
    /**
     * Starts true, so the first getOrCreateStore runs one dispatch.
     */
    public boolean dispatchPending = true;
    public boolean initialized = false;
    public boolean connected = true;
    public boolean monitorEnabled = true;
    public ConnectivityMonitor connectivityMonitor;

    public PowerSaveListener powerSaveListener = new PowerSaveListener() {
        @Override
        public void onPowerSaveModeChanged(boolean powerSaveMode) {
            setState(powerSaveMode, connected);
        }
    };

    public boolean powerSaveMode = false;

    public static DispatchManager getInstance() {
        if (instance == null) {
            instance = new DispatchManager();
        }

        return instance;
    }

    /**
     * Only the first call takes effect; later calls return at once. The context must be non-null,
     * because getApplicationContext is called on it. An existing dispatcher is kept.
     */
    public synchronized void initialize(Context context, HitDispatcher dispatcher) {
        if (this.context != null) {
            return;
        }

        this.context = context.getApplicationContext();
        if (this.dispatcher == null) {
            this.dispatcher = dispatcher;
        }
    }

    public synchronized void dispatch() {
        // Until getOrCreateStore has run, a request is only recorded, since there is no store yet
        // to dispatch.
        if (!initialized) {
            TagFunctionLog.verbose("Dispatch call queued. Dispatch will run once initialization is complete.");
            dispatchPending = true;
            return;
        }

        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                store.dispatch();
            }
        });
    }

    public synchronized DispatchListener getOrCreateStore() {
        if (store == null) {
            if (context == null) {
                throw new IllegalStateException("Cant get a store unless we have a context");
            }

            // Handing over powerSaveListener lets the store's power-save changes reach setState.
            store = new PersistentStore(powerSaveListener, context);
        }

        if (handler == null) {
            createHandler();
        }

        // initialized is set first, so the pending dispatch below is posted to the dispatcher
        // instead of being recorded again.
        initialized = true;
        if (dispatchPending) {
            dispatch();
            dispatchPending = false;
        }

        // With monitorEnabled false, no connectivity monitor is started and connected stays at its
        // current value.
        if (connectivityMonitor == null && monitorEnabled) {
            startConnectivityMonitor();
        }

        return store;
    }

    public void createHandler() {
        // Message 1 tagged with the lock object triggers a dispatch and reschedules itself.
        handler = new Handler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Example: with the default 1800 seconds, the next message is sent 1,800,000 ms
                // later. In power-save mode no follow-up is scheduled, so periodic dispatch stops
                // until setState or requestDispatch sends a new message.
                if (1 == message.what && lock.equals(message.obj)) {
                    dispatch();
                    if (dispatchIntervalSeconds > 0 && !powerSaveMode) {

                        handler.sendMessageDelayed(
                                handler.obtainMessage(1, lock),
                                dispatchIntervalSeconds * 1000);
                    }
                }

                return true;
            }
        });

        // The first periodic message fires one full interval after the handler is created, not
        // immediately.
        if (dispatchIntervalSeconds > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1, lock),
                    dispatchIntervalSeconds * 1000);
        }
    }

    public void startConnectivityMonitor() {
        connectivityMonitor = new ConnectivityMonitor(this);
        connectivityMonitor.register(context);
    }

    @VisibleForTesting
    public synchronized void setState(boolean isPowerSaveMode, boolean isConnected) {
        // Repeated reports of the same state change nothing.
        if (powerSaveMode == isPowerSaveMode && connected == isConnected) {
            return;
        }

        // Leaving the dispatchable state cancels the pending periodic message.
        if ((isPowerSaveMode || !isConnected) && dispatchIntervalSeconds > 0) {
            handler.removeMessages(1, lock);
        }

        // Being dispatchable again starts a full interval from now, whichever condition changed.
        if (!isPowerSaveMode && isConnected && dispatchIntervalSeconds > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1, lock),
                    dispatchIntervalSeconds * 1000);
        }

        String messageFrag = !isPowerSaveMode && isConnected ? "terminated." : "initiated.";
        TagFunctionLog.verbose("PowerSaveMode " + messageFrag);

        // The fields are updated only after the handler has been adjusted, so the checks above
        // compare the old state with the new one.
        powerSaveMode = isPowerSaveMode;
        connected = isConnected;
    }

    @Override
    public synchronized void setConnected(boolean connected) {
        setState(powerSaveMode, connected);
    }

    @Override
    public synchronized void requestDispatch() {
        // An immediate message replaces the pending periodic one, and handling it schedules the
        // next interval. The request is ignored in power-save mode, offline or with a non-positive
        // interval.
        if (!powerSaveMode && connected && dispatchIntervalSeconds > 0) {
            handler.removeMessages(1, lock);
            handler.sendMessage(handler.obtainMessage(1, lock));
        }
    }
}

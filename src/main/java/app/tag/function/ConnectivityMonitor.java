/*
 * Turns system connectivity broadcasts into calls on a DispatchPolicy: every broadcast updates the
 * policy's connected flag, and only a change from offline to online asks it to dispatch. register
 * must be called with a Context before any broadcast arrives, and connected carries the last state
 * seen from one broadcast to the next.
 */
package app.tag.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Passes each connectivity broadcast to the dispatch policy; regaining a connection also asks for
 * a dispatch at once, so hits stored while offline go out.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
    public final DispatchPolicy policy;
    /**
     * Starts true, so a first broadcast that reports a connection is not taken as a reconnect and
     * sends no dispatch request.
     */
    public boolean connected = true;

    public ConnectivityMonitor(DispatchPolicy policy) {
        this.policy = policy;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as connected, because the extra defaults to false.
        boolean nowConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        policy.setConnected(nowConnected);
        if (nowConnected && !connected) {
            policy.requestDispatch();
        }

        // Updated only after the comparison, which must see the state from before this broadcast.
        connected = nowConnected;
    }
}

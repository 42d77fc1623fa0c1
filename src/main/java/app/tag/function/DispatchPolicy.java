/*
 * Abstract hooks for reporting connectivity and for asking for an early dispatch.
 */
package app.tag.function;

public abstract class DispatchPolicy {

    public abstract void setConnected(boolean connected);
    public abstract void requestDispatch();
}

/*
 * Immutable pair of a value and a flag telling whether producing it succeeded.
 */
package app.tag.function;

public class ValueHolder<T> {
    public final T value;
    public final boolean success;

    public ValueHolder(T value, boolean success) {
        this.value = value;
        this.success = success;
    }

    public T getValue() { return value; }
    public boolean isSuccess() { return success; }
}

package app.tag.function;

/**
 * A tag waiting to be fired.
 */
public class PendingTag {
}

package app.tag.function;

/**
 * Builds a value from a template.
 */
public interface ValueBuilder {
}

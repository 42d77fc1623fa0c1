package app.tag.function;

/**
 * Builds a resolved rule.
 */
public interface RuleBuilder {
}

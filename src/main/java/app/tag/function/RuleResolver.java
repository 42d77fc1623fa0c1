package app.tag.function;

/**
 * Resolves rules.
 */
public interface RuleResolver {
}

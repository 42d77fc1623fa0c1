/*
 * Supplies a rule resolver together with a rule builder provider.
 */
package app.tag.function;

public interface RuleRegistry {
    RuleResolver getResolver();
    RuleBuilderProvider getRuleProvider();
}

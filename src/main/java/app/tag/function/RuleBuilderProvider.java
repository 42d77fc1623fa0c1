/*
 * Factory for RuleBuilder instances that also takes the set of expanded rule calls found at run
 * time.
 */
package app.tag.function;

import com.google.tagmanager.ResourceUtil;

import java.util.Set;

/**
 * Makes rule builders and takes the rules found at run time.
 */
public interface RuleBuilderProvider {
    RuleBuilder createRuleBuilder();
    void addRules(Set<ResourceUtil.ExpandedFunctionCall> runtimeRules);
}

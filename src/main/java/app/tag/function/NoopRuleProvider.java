/*
 * Rule provider that hands out a new NoopResolvedRuleBuilder on each call and ignores any runtime
 * rules passed to addRules.
 */
package app.tag.function;

import com.google.tagmanager.NoopResolvedRuleBuilder;
import com.google.tagmanager.ResourceUtil;

import java.util.Set;

public class NoopRuleProvider implements RuleBuilderProvider {

    @Override
    public RuleBuilder createRuleBuilder() {
        return new NoopResolvedRuleBuilder();
    }

    @Override
    public void addRules(Set<ResourceUtil.ExpandedFunctionCall> runtimeRules) {
    }
}

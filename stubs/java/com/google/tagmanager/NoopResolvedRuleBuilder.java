// Stand-in for the tag manager's NoopResolvedRuleBuilder: a rule builder that records nothing.
package com.google.tagmanager;

import app.tag.function.RuleBuilder;

public class NoopResolvedRuleBuilder implements RuleBuilder {
}

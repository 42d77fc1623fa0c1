/*
 * Checks three small helpers. ExtensionRegistryHolder hands out one shared registry holding
 * exactly one extension. NoopRuleProvider accepts rules and builds a new NoopResolvedRuleBuilder
 * on each call. ValueTemplateFactory gives DefaultValueBuilder builders, a ValueTemplateFactory
 * for map values and a new object for each list item.
 */
package app.tag.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.tagmanager.NoopResolvedRuleBuilder;
import com.google.tagmanager.protobuf.ExtensionRegistryLite;

import org.junit.Test;

import java.util.Collections;

public class RegistryAndTemplatesTest {

    @Test
    public void oneRegistryAndNoopRulesAndFreshTemplates() {
        ExtensionRegistryLite registry = ExtensionRegistryHolder.getRegistry();
        assertSame(registry, ExtensionRegistryHolder.getRegistry());
        assertEquals(1, registry.extensions.size());

        NoopRuleProvider provider = new NoopRuleProvider();
        // An empty rule set is accepted without error.
        provider.addRules(Collections.emptySet());
        assertTrue(provider.createRuleBuilder() instanceof NoopResolvedRuleBuilder);
        // Each call builds a new builder, so two calls never return the same object.
        assertNotSame(provider.createRuleBuilder(), provider.createRuleBuilder());

        ValueTemplateFactory template = new ValueTemplateFactory();
        assertTrue(template.newBuilder() instanceof DefaultValueBuilder);
        assertTrue(template.getMapValue(1) instanceof ValueTemplateFactory);
        // List items, like rule builders, are built afresh on each call.
        assertNotSame(template.getListItem(0), template.getListItem(0));
    }
}

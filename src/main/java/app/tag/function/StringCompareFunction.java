/*
 * Adapts the two-value predicate of BinaryArgFunction to text: evaluatePair turns each
 * TypeSystem.Value into a string, and subclasses decide the match in matches, with the runtime
 * properties passed through unchanged.
 */
package app.tag.function;

import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

/**
 * Base for two-argument string predicates: both values are converted to strings before matches().
 */
public abstract class StringCompareFunction extends BinaryArgFunction {

    public StringCompareFunction(String functionName) {
        super(functionName);
    }

    @Override
    public boolean evaluatePair(TypeSystem.Value first, TypeSystem.Value second, Map<String, TypeSystem.Value> runtimeProperties) {
        // A null or default value becomes "", so a missing argument is compared as an empty
        // string.
        return matches(ValueUtil.valueToString(first), ValueUtil.valueToString(second), runtimeProperties);
    }

    public abstract boolean matches(String first, String second, Map<String, TypeSystem.Value> runtimeProperties);
}

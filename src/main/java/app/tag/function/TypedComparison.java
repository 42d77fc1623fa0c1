/*
 * Base for two-argument functions that convert both Values to ValueType through ValueUtil and then
 * compare them with compareTyped. When either side converts to ValueUtil's default value type, the
 * result is false and compareTyped is not called.
 */
package app.tag.function;

import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

public abstract class TypedComparison extends BinaryArgFunction {

    public TypedComparison(String functionName) {
        super(functionName);
    }

    @Override
    public boolean evaluatePair(TypeSystem.Value first, TypeSystem.Value second, Map<String, TypeSystem.Value> runtimeProperties) {
        ValueType firstType = ValueUtil.toValueType(first);
        ValueType secondType = ValueUtil.toValueType(second);

        if (firstType == ValueUtil.getDefaultValueType() || secondType == ValueUtil.getDefaultValueType()) {
            return false;
        }

        return compareTyped(firstType, secondType, runtimeProperties);
    }

    /**
     * Implementations receive both converted operands, neither of which equals the default value
     * type.
     */
    public abstract boolean compareTyped(ValueType first,
                                         ValueType second,
                                         Map<String, TypeSystem.Value> runtimeProperties);
}

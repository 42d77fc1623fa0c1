/*
 * Tag function that returns whatever Value was supplied under its value parameter, unchanged. It
 * passes that parameter key to the superclass and reports its result as cacheable.
 */
package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.containertag.common.Key;
import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

public class ConstantFunction extends TagFunction {
    public static final String functionName = FunctionType.CONSTANT.toString();
    public static final String valueKey = Key.VALUE.toString();

    public ConstantFunction() {
        super(functionName, valueKey);
    }

    public static String getFunctionName() {
        return functionName;
    }

    public static String getValueKey() {
        return valueKey;
    }

    @Override
    public TypeSystem.Value evaluate(Map<String, TypeSystem.Value> parameters) {
        // If the map has no entry for valueKey, the result is null.
        return parameters.get(valueKey);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}

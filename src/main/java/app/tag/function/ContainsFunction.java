/*
 * String comparison function that matches when the first string contains the second as a
 * substring.
 */
package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.util.Map;

public class ContainsFunction extends StringCompareFunction {
    public static final String functionName = FunctionType.CONTAINS.toString();

    public ContainsFunction() {
        super(functionName);
    }

    @Override
    public boolean matches(String first, String second, Map<String, TypeSystem.Value> runtimeProperties) {
        // An empty second string always matches, as String.contains returns true for it.
        return first.contains(second);
    }
}

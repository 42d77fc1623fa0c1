/*
 * Base for two-argument boolean tag functions. evaluate returns false if any parameter is the
 * default Value. Otherwise it passes the ARG0 and ARG1 values to the subclass's evaluatePair and
 * wraps the boolean result as a Value.
 */
package app.tag.function;

import com.google.analytics.containertag.common.Key;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

public abstract class BinaryArgFunction extends TagFunction {
	public static final String ARG0_KEY = Key.ARG0.toString();
	public static final String ARG1_KEY = Key.ARG1.toString();

	public BinaryArgFunction(String key) {
		super(key, ARG0_KEY, ARG1_KEY);
	}

	public abstract boolean evaluatePair(Value first, Value second, Map<String, Value> parameters);

	@Override
	public Value evaluate(Map<String, Value> parameters) {
		// Any default (unset) argument makes the result false
		for (Value value : parameters.values()) {
			// The check is by reference, so only the exact instance that getDefaultValue returns
			// counts as unset. It applies to every parameter, not just ARG0 and ARG1.
			if (value == ValueUtil.getDefaultValue()) {
				return ValueUtil.objectToValue(false);
			}
		}
		boolean result = false;
		Value first = parameters.get(ARG0_KEY);
		Value second = parameters.get(ARG1_KEY);
		// If ARG0 or ARG1 is absent, the result stays false and evaluatePair is never called.
		if (first != null && second != null) {
			result = evaluatePair(first, second, parameters);
		}
		return ValueUtil.objectToValue(result);
	}

	@Override
	public boolean isCacheable()
	{
		return true;
	}
}

/*
 * Base for functions run only for their action. evaluate calls the subclass's applyAction with the
 * parameters and then always returns the default Value, and isCacheable reports false.
 */
package app.tag.function;

import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

/**
 * Side-effect functions have no value and should not be cached.
 */
public abstract class SideEffectFunction extends TagFunction {

	public SideEffectFunction(String key, String... argumentNames) {
		super(key, argumentNames);
	}

	public abstract void applyAction(Map<String, Value> parameters);

	@Override
	public Value evaluate(Map<String, Value> parameters) {
		applyAction(parameters);
		return ValueUtil.getDefaultValue();
	}

	@Override
	public boolean isCacheable()
	{
		return false;
	}
}

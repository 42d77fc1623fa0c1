/*
 * Macro that returns a new pseudo-random whole number on each evaluation and reports itself as not
 * cacheable.
 */
package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

/**
 * A macro that returns a random number.
 */
public class RandomFunction extends TagFunction {
  public static final String RANDOM_FUNCTION_NAME = FunctionType.RANDOM.toString();

  /**
   * Creates a random number macro.
   */
  public RandomFunction() {
    super(RANDOM_FUNCTION_NAME);
  }

  @Override
  public Value evaluate(Map<String, Value> parameters) {
    // Math.random() is in [0,1), so the rounded long falls between 0 and Integer.MAX_VALUE
    // inclusive; for example, 0.5 gives 1073741823.5, which rounds to 1073741824.
    return ValueUtil.objectToValue(Math.round(Math.random() * Integer.MAX_VALUE));
  }
	@Override
	public boolean isCacheable() {
		return false;
	}
}

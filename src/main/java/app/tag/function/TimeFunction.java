package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

/**
 * A macro that returns the current time as milliseconds since the epoch.
 *
 */
public class TimeFunction extends TagFunction {
  public static final String TIME_FUNCTION_NAME = FunctionType.TIME.toString();

  public TimeFunction() {
    super(TIME_FUNCTION_NAME);
  }
  @Override
  public Value evaluate(Map<String, Value> parameters) {
    return ValueUtil.objectToValue(System.currentTimeMillis());
  }
	/**
	 * Not cacheable: each call must read the clock again, or a cached value would freeze the time.
	 */
	@Override
	public boolean isCacheable() {
		return false;
	}
}

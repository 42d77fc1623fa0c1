package app.tag.function;

import com.google.analytics.containertag.common.FunctionType;
import com.google.analytics.midtier.proto.containertag.TypeSystem.Value;

import java.util.Map;

/**
 * A function that checks if a value is less than or equal to another.
 *
 */
public class LessEqualsFunction extends TypedComparison {
  public static final String LESS_EQUALS_FUNCTION_NAME = FunctionType.LESS_EQUALS.toString();

  public LessEqualsFunction() {
    super(LESS_EQUALS_FUNCTION_NAME);
  }

	@Override
  public boolean compareTyped(ValueType arg0, ValueType arg1, Map<String, Value> parameters) {
    // Follows ValueType.compareTo: a zero or negative result means arg0 is not greater, so equal
    // values give true.
    return arg0.compareTo(arg1) <= 0;
  }
}

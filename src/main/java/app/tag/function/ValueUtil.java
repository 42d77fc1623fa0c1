/*
 * Converts values between plain Java objects, strings and numbers for the tag functions.
 * objectToValue and valueToString both map null onto the shared defaults, and toValueType goes
 * through valueToString, so anything without a numeric string form ends at DEFAULT_VALUE_TYPE.
 */
package app.tag.function;

import com.google.analytics.midtier.proto.containertag.TypeSystem;

import java.math.BigDecimal;

/**
 * Converts between Java objects, TypeSystem.Value and ValueType. The default value and the default
 * ValueType are single shared instances, so callers compare with them by reference.
 */
public class ValueUtil {
    /**
     * Its payload is null, so valueToString gives "" for it.
     */
    public static final TypeSystem.Value DEFAULT_VALUE = new TypeSystem.Value(null);
    public static final ValueType DEFAULT_VALUE_TYPE = new ValueType(null);

    public static TypeSystem.Value getDefaultValue() {
        return DEFAULT_VALUE;
    }

    /**
     * Stands for a value that has no comparable form.
     */
    public static ValueType getDefaultValueType() {
        return DEFAULT_VALUE_TYPE;
    }

    /**
     * Wraps any object as the value's payload; null gives the default value.
     */
    public static TypeSystem.Value objectToValue(Object object) {
        // Every non-null object gets a fresh wrapper, so only the null case can be recognised by
        // reference.
        return object == null ? DEFAULT_VALUE : new TypeSystem.Value(object);
    }

    /**
     * The payload's string form; null and the default value give "".
     */
    public static String valueToString(TypeSystem.Value value) {
        return value == null || value.getObject() == null ? "" : value.getObject().toString();
    }

    /**
     * A number, or a string that reads as one, gives its number; anything else gives the default
     * ValueType.
     */
    public static ValueType toValueType(TypeSystem.Value value) {
        try {
            // BigDecimal takes forms such as "-3", "2.50" or "1e3" (1000), but not surrounding
            // spaces or "". So " 2", null and true all give the default ValueType.
            return new ValueType(new BigDecimal(valueToString(value)));
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_TYPE;
        }
    }
}

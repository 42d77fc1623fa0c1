/*
 * Wraps a BigDecimal so that numeric values can be ordered whatever their scale.
 */
package app.tag.function;

import java.math.BigDecimal;

/**
 * The comparable form of a value: its number, compared by value, so "2" and 2.0 are equal.
 */
public class ValueType implements Comparable<ValueType> {
    public final BigDecimal number;

    public ValueType(BigDecimal number) {
        this.number = number;
    }

    @Override
    public int compareTo(ValueType other) {
        // BigDecimal.compareTo ignores scale, so 2 and 2.0 compare as 0. A null number on either
        // side throws NullPointerException, and the default ValueType holds null.
        return number.compareTo(other.number);
    }
}

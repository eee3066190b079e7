/*
 * Number that keeps its text unchanged and parses it again on every conversion; toString returns
 * the text. On serialization, writeReplace swaps in a BigDecimal built from the text.
 */
package unnamed;

import java.io.ObjectStreamException;
import java.math.BigDecimal;

public final class StringNumber extends Number {
    private final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    private Object writeReplace() throws ObjectStreamException {
        return new BigDecimal(this.value);
    }

    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    public float floatValue() {
        return Float.parseFloat(this.value);
    }

    public int intValue() {
        // Falls back step by step. The int parse comes first, then a long narrowed by the cast,
        // which keeps the low 32 bits, so 4294967297 gives 1. Last comes BigDecimal for decimals,
        // so 3.9 gives 3; text that is not a number throws from BigDecimal.
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException e2) {
                return new BigDecimal(this.value).intValue();
            }
        }
    }

    public long longValue() {
        try {
            // 12.5 fails Long.parseLong and becomes 12 through BigDecimal.
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            return new BigDecimal(this.value).longValue();
        }
    }

    public String toString() {
        return this.value;
    }
}

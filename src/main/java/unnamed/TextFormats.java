/*
 * Static helpers that turn day offsets, numbers and currency amounts into display strings.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import print.io.beans.Currency;

public class TextFormats {
    /**
     * The pattern M/d prints month and day without zero padding, using US conventions.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/d", Locale.US);

    public static String formatDayOffset(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adds dayOffset days to the current time; negative values go back, and month and year
        // boundaries roll over.
        calendar.add(Calendar.DATE, dayOffset);
        return DATE_FORMAT.format(calendar.getTime());
    }

    public static String formatNumber(Number number, String numberFormat) {
        // A null number is formatted as 0, a Double to fit the floating-point pattern that
        // formatCurrency passes.
        if (number == null) {
            number = 0d;
        }
        if (numberFormat != null) {
            // numberFormat is a java.util.Formatter pattern; for example, 3.456 with "%.2f" gives
            // "3.46" in a locale that uses a dot.
            return String.format(numberFormat, number);
        } else {
            // Without a pattern, the Number's own toString is used, so a null number yields "0.0".
            return number.toString();
        }
    }

    public static String joinWithSpace(String element1, String element2) {
        return new StringBuilder().append(element1).append(" ").append(element2).toString();
    }

    public static String joinWithComma(String element1, String element2, String element3) {
        // Only the first two elements are separated by a comma: "a", "b", "c" gives "a, b c".
        return new StringBuilder().append(element1).append(", ").append(element2).append(" ").append(element3).toString();
    }

    public static String formatCurrency(Currency currency, Number number) {
        return formatCurrencyWithPattern(currency, number, "%.2f");
    }

    public static String formatCurrencyWithPattern(Currency currency, Number number, String numberFormat) {
        // The number is formatted first, and the resulting text is passed to currency.format.
        return currency.format(formatNumber(number, numberFormat));
    }
}

package unnamed;

import java.lang.reflect.Field;

/**
 * Standard conventions for turning a Java field name into another name.
 */
public enum FieldNamingPolicy implements FieldNameResolver {
    /**
     * Leaves the field name unchanged.
     */
    IDENTITY() {
        @Override
        public String resolveName(Field f) {
            return f.getName();
        }
    },

    /**
     * Capitalizes the first letter of the field name.
     *
     * <ul>
     *   <li>someFieldName ---> SomeFieldName</li>
     *   <li>_someFieldName ---> _SomeFieldName</li>
     * </ul>
     */
    UPPER_CAMEL_CASE() {
        @Override
        public String resolveName(Field f) {
            return toUpperCamelCase(f.getName());
        }
    },

    /**
     * Capitalizes the first letter of the field name and separates the
     * words with a space.
     *
     * <ul>
     *   <li>someFieldName ---> Some Field Name</li>
     *   <li>_someFieldName ---> _Some Field Name</li>
     * </ul>
     */
    UPPER_CAMEL_CASE_WITH_SPACES() {
        @Override
        public String resolveName(Field f) {
            // Separators go in before capitalizing: "_someField" becomes "_some Field", then
            // "_Some Field". Capitalizing first would give "_SomeField" and then "_ Some Field".
            return toUpperCamelCase(insertSeparator(f.getName(), " "));
        }
    },

    /**
     * Turns the camel cased field name into lower case words separated by
     * an underscore (_).
     *
     * <ul>
     *   <li>someFieldName ---> some_field_name</li>
     *   <li>_someFieldName ---> _some_field_name</li>
     * </ul>
     */
    LOWER_CASE_WITH_UNDERSCORES() {
        @Override
        public String resolveName(Field f) {
            return insertSeparator(f.getName(), "_").toLowerCase();
        }
    },

    /**
     * Turns the camel cased field name into lower case words separated by
     * a dash (-).
     *
     * <ul>
     *   <li>someFieldName ---> some-field-name</li>
     *   <li>_someFieldName ---> _some-field-name</li>
     * </ul>
     */
    LOWER_CASE_WITH_DASHES() {
        @Override
        public String resolveName(Field f) {
            return insertSeparator(f.getName(), "-").toLowerCase();
        }
    };

    private static String joinCharAndSuffix(char prefix, String suffix, int stringOffset) {
        // When the letter is the last character there is no suffix: for "_a" this returns "A", and
        // the whole result is "_A".
        return stringOffset < suffix.length()
                ? (prefix + suffix.substring(stringOffset))
                : String.valueOf(prefix);
    }

    /**
     * Converts the field name that uses camel-case define word separation into
     * separate words that are separated by the provided {@code separatorString}.
     */
    private static String insertSeparator(String fieldName, String separatorString) {
        StringBuilder translation = new StringBuilder();
        for (int i = 0; i < fieldName.length(); ++i) {
            char character = fieldName.charAt(i);
            // A separator goes before every uppercase letter except a leading one, so "URL" gives
            // "U_R_L". A leading underscore counts as text, so "_Foo" gives "__Foo".
            if (Character.isUpperCase(character) && translation.length() != 0) {
                translation.append(separatorString);
            }
            translation.append(character);
        }
        return translation.toString();
    }

    private static String toUpperCamelCase(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Needs a non-empty string, which Java field names always are. Leading non-letters are
        // copied unchanged. The loop stops at the last character even if it is not a letter, so
        // "_1" comes back as "_1".
        char c = s.charAt(0);
        while (i < s.length() - 1 && !Character.isLetter(c)) {
            sb.append(c);
            c = s.charAt(++i);
        }
        if (i == s.length()) {
            return sb.toString();
        }
        // If the first letter is already uppercase, the input is returned unchanged; otherwise
        // "_abc" becomes "_" + "A" + "bc".
        return Character.isUpperCase(c)
                ? s
                : sb.append(joinCharAndSuffix(Character.toUpperCase(c), s, i + 1)).toString();
    }
}

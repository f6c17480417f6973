/*
 * Plain concatenation helpers: concat and prefixed return Strings, while startBuilder and
 * concatToBuilder return a StringBuilder that callers can keep appending to.
 */
package unnamed;

/**
 * String concatenation helpers.
 */
public final class StringUtils {
    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** prefix followed by the number, e.g. "HTTP 404". */
    public static String prefixed(int number, String prefix) {
        return prefix + number;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Reuses startBuilder, so all three parts land in one builder.
     */
    public static StringBuilder concatToBuilder(String first, String second, String third) {
        return startBuilder(first, second).append(third);
    }
}

package common.util;

/**
 * Small text helpers shared by the app and the SDK.
 */
public final class QueryStringHelper {

    private QueryStringHelper() {
    }

    /**
     * The query that a lot request signs: its id.
     */
    public static StringBuilder buildQuery(String id) {
        return new StringBuilder("id=").append(id);
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    /**
     * Starts a toString: the class's simple name, then the text that opens its fields.
     */
    public static StringBuilder appendClassName(Class<?> type, StringBuilder builder, String text) {
        return builder.append(type.getSimpleName()).append(text);
    }

    /**
     * from moved by the given share of the way between the two values, such as a low-pass step.
     */
    public static float lerp(float target, float current, float share, float from) {
        return from + share * (target - current);
    }
}

package common.util;

/**
 * Small text helpers shared by the app and the SDK.
 */
public final class QueryStringHelper {

    private QueryStringHelper() {
    }

    public static String append(String text, String suffix) {
        return text + suffix;
    }
}

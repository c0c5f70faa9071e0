package evrato;

/**
 * Starts the string builders that the wrapper's messages are put together with.
 */
public final class StringBuildHelper {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}

package evrato;

/**
 * The callback channels of a session. The ordinal is the number sent over binder.
 */
public enum Channel {
    MAIN,
    SUB,
    NOTIFICATION
}

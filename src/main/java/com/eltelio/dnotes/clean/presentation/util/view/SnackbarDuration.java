package com.eltelio.dnotes.clean.presentation.util.view;

/**
 * How long a snackbar stays: SHORT and LONG in milliseconds, INDEFINITE until its action or a
 * newer snackbar closes it.
 */
public enum SnackbarDuration {
    SHORT(1500),
    LONG(2750),
    INDEFINITE(-1);

    private final int millis;

    SnackbarDuration(int millis) {
        this.millis = millis;
    }

    public int getMillis() {
        return millis;
    }
}

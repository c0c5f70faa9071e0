package com.eltelio.dnotes.util;

/**
 * Screen events. The analytics service is not reachable from this build, so events go to the log.
 */
public class Analytics {

    public void logEvent(String tag, String category, String action) {
        Logger.info(tag, "Event " + category + ": " + action);
    }
}

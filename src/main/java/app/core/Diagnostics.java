/*
 * Forwards the message to AppState.logger, tagged with this class.
 */
package app.core;

/**
 * Reports a state the code should never reach.
 */
public final class Diagnostics {
    public static void report(String message) {
        AppState.logger.logTagged(2, Diagnostics.class, message);
    }
}

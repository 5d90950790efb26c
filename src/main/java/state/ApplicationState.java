package state;

/**
 * Process-wide state created first by App; it holds nothing yet.
 */
public final class ApplicationState {
}

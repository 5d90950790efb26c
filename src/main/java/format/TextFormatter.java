package format;

/**
 * Text of an answer as the widgets show it.
 */
public final class TextFormatter {
    public static String format(String text) {
        return text;
    }
}

/*
 * Holds one mutable string that starts empty rather than null.
 */
package app.core;

public final class TextHolder {
    public String text = "";
}

/*
 * Plain mutable record that ObjectHolder.props fills from an edit's props JSON; owner links back
 * to the EditorHolder being built.
 */
package app.core;

/**
 * The props of one edit. Ints are -100 and objects null when the answer leaves them unchanged.
 * left is the Y position, top the X position, x the width and y the height (design units).
 */
public final class NodeProps {
    public final EditorHolder owner;
    /**
     * -100 is the "unchanged" marker, so a real value of -100 cannot be expressed through these
     * fields.
     */
    public int x = -100, y = -100, left = -100, top = -100, width = -100, height = -100, code = -100, status = -100, level = -100;
    public String label, title, subtitle, text, name, number, value, extra, tagA, tagB, tagC, tagD;
    public Boolean flagA, flagB, flagC;
    public WidgetShadow image;

    public NodeProps(EditorHolder owner) {
        this.owner = owner;
    }
}

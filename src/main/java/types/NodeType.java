package types;

/**
 * The widget type codes of WidgetNode and the names that answers give them.
 */
public final class NodeType {
    private static final String[] NAMES = {"VEView", "VEButton", "VEFrameView", "VELabel", "VETextBox",
            "VEFrameListView", "VEFrameHorizontalListView", "VEFrameScrollView", "VEImageView2", "VEWebView",
            "VESwipeCardReader", "VECodeReader", "VEKeyboardReader", "VEForwarder", "VEClockLabel", "VECanvasView"};

    public static int[] values() {
        int[] codes = new int[NAMES.length];
        for (int i = 0; i < codes.length; i++) codes[i] = i;
        return codes;
    }

    public static String getName(int code) {
        return NAMES[code];
    }
}

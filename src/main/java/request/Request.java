package request;

import java.util.HashSet;

/**
 * One answer text (of the server or a login asset) and the nodes its edits left to redraw.
 */
public final class Request {
    public final String text;
    public final HashSet dirtyNodes = new HashSet();

    public Request(String text) {
        this.text = text;
    }
}

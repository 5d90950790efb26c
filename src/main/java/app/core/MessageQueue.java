package app.core;

import java.util.LinkedList;

/**
 * Items start empty, and lastTime is stored as given.
 */
public final class MessageQueue {
    public final LinkedList items;
    public final androidx.appcompat.widget.b0_2 owner;
    public String lastTime;

    public MessageQueue(androidx.appcompat.widget.b0_2 owner, String lastTime) {
        this.owner = owner;
        items = new LinkedList();
        this.lastTime = null;
        this.lastTime = lastTime;
    }
}

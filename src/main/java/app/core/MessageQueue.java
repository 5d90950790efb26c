package app.core;

import java.util.LinkedList;

/**
 * Items start empty, and lastTime is stored as given.
 */
public final class MessageQueue {
    public final LinkedList items;
    public final ObjectHolder owner;
    public String lastTime;

    public MessageQueue(ObjectHolder owner, String lastTime) {
        this.owner = owner;
        items = new LinkedList();
        this.lastTime = null;
        this.lastTime = lastTime;
    }
}

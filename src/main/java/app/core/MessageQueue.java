package app.core;

import java.util.LinkedList;

/**
 * The handlers (ActionItem) of one event tag in an edit. Items start empty, and eventTag is stored
 * as given.
 */
public final class MessageQueue {
    public final LinkedList items;
    public final ObjectHolder owner;
    public String eventTag;

    public MessageQueue(ObjectHolder owner, String eventTag) {
        this.owner = owner;
        items = new LinkedList();
        this.eventTag = eventTag;
    }
}

/*
 * A mutable holder built with only owner set. eventName stays null and delay stays 0 until the
 * caller fills them.
 */
package app.color;

/**
 * An event that an answer fires on a node: owner is the node's deferred ops
 * (DeferredOps), eventName the event tag, delay the wait in ms before it fires.
 */
public final class FocusTaskData {
    public Object owner;
    public Object eventName;
    public int delay;

    public FocusTaskData(Object owner) {
        this.owner = owner;
    }
}

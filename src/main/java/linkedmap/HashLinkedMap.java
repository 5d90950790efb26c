/*
 * Adds a key-to-node hash index to the linked list so lookups skip the linear walk; put appends
 * only new keys and returns the value already held for an existing key, leaving that entry
 * untouched.
 */
package linkedmap;

import java.util.HashMap;

public final class HashLinkedMap
extends LinkedMap {
    public final HashMap index = new HashMap<>();

    @Override
    public final Object remove(Object key) {
        // super.remove finds the node through the overridden getEntry, so the index entry must
        // stay until after this call.
        Object value = super.remove(key);
        this.index.remove(key);
        return value;
    }

    public final Object put(Object key, Object value) {
        Node existing = this.getEntry(key);
        if (existing != null) {
            return existing.value;
        }
        Node node = new Node(key, value);
        this.size++;
        Node tail = this.tail;
        if (tail == null) {
            this.head = node;
            this.tail = node;
        } else {
            tail.next = node;
            node.prev = tail;
            this.tail = node;
        }
        this.index.put(key, node);
        return null;
    }

    @Override
    public final Node getEntry(Object key) {
        return (Node)this.index.get(key);
    }
}

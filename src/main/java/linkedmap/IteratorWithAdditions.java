/*
 * Iterates a LinkedMap by following next links lazily from the head, so entries appended during
 * iteration are still reached; entryRemoved steps the cursor back when its node goes away.
 */
package linkedmap;

import java.util.Iterator;

/**
 * Walks head to tail through next links, entries added meanwhile too. first means nothing has been
 * returned yet.
 */
public final class IteratorWithAdditions
implements Iterator,
EntryRemovalListener {
    public Node current;
    public boolean first;
    public final LinkedMap map;

    public IteratorWithAdditions(LinkedMap linkedMap) {
        this.map = linkedMap;
        this.first = true;
    }

    @Override
    public final void entryRemoved(Node node) {
        Node current = this.current;
        // LinkedMap.remove calls listeners before unlinking, so prev is still the neighbour; with
        // no prev, first makes next() restart from the new head.
        if (node == current) {
            Node prev = current.prev;
            this.current = prev;
            this.first = prev == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.first) {
            Node node = this.map.head;
            return node != null;
        }
        Node node = this.current;
        if (node == null) return false;
        // A cursor with no next means the tail was the last node returned.
        if (node.next == null) return false;
        return true;
    }

    @Override
    public final Object next() {
        if (this.first) {
            this.first = false;
            this.current = this.map.head;
        } else {
            Node node = this.current;
            this.current = node != null ? node.next : null;
        }
        return this.current;
    }
}

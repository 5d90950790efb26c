/*
 * Doubly linked list of nodes with head, tail and size kept in step; lookups walk from the head
 * comparing keys with equals. Each iterator() call registers its iterator in a weak map so remove
 * can tell live iterators about a removal before the node is unlinked, and iterators no longer
 * referenced drop out once collected. equals, hashCode and toString all iterate, so they register
 * iterators too.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedMap
implements Iterable {
    public Node head;
    public Node tail;
    public final WeakHashMap iterators = new WeakHashMap<>();
    public int size = 0;

    public Node getEntry(Object object) {
        Node node = this.head;
        while (node != null) {
            // Stored keys must be non-null, since equals is called on each; the first match wins.
            if (node.key.equals(object)) return node;
            node = node.next;
        }
        return null;
    }

    public Object remove(Object key) {
        Node node = this.getEntry(key);
        if (node == null) {
            return null;
        }
        --this.size;
        WeakHashMap iterators = this.iterators;
        // Listeners see the node still linked, so they can read its prev and next to move their
        // cursors.
        if (!iterators.isEmpty()) {
            for (EntryRemovalListener listener : (Set<EntryRemovalListener>)iterators.keySet()) {
                listener.entryRemoved(node);
            }
        }
        Node prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            this.head = node.next;
        }
        Node next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof LinkedMap)) {
            return false;
        }
        LinkedMap other = (LinkedMap)object;
        // Entries are compared in list order, so the same entries in a different order compare
        // unequal.
        if (this.size != other.size) {
            return false;
        }
        Iterator iterator = this.iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object otherEntry = otherIterator.next();
            if (entry == null && otherEntry != null || entry != null && !entry.equals(otherEntry)) {
                return false;
            }
        }
        return !iterator.hasNext() && !otherIterator.hasNext();
    }

    @Override
    public final int hashCode() {
        int n = 0;
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            // Summing entry hashes makes the result independent of order; hashes 3 and 5 give 8
            // either way.
            n += ((Map.Entry)iterator.next()).hashCode();
        }
        return n;
    }

    @Override
    public final Iterator iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail, 0);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("[");
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            stringBuilder.append(((Map.Entry)iterator.next()).toString());
            // Skipping the separator after the last entry gives "[a, b]"; an empty map gives "[]".
            if (!iterator.hasNext()) continue;
            stringBuilder.append(", ");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}

/*
 * Base for iterators bounded by a next node and an end node, stepping forward or backward by the
 * subclass's mode; computeNext stops after end, and entryRemoved moves both bounds off a removed
 * node so iteration goes on across deletions.
 */
package linkedmap;

import java.util.Iterator;

public abstract class LinkedIterator
implements Iterator,
EntryRemovalListener {
    public Node end;
    public Node next;

    public LinkedIterator(Node node, Node node2) {
        this.end = node2;
        this.next = node;
    }

    @Override
    public final void entryRemoved(Node node) {
        // When the only node left to visit is removed, both bounds clear and iteration ends; the
        // checks below then match nothing.
        if (this.end == node && node == this.next) {
            this.next = null;
            this.end = null;
        }
        Node end = this.end;
        if (end == node) {
            Node replacement;
            // Mode 0 walks forward, so the end moves back; otherwise it moves forward
            switch (((AscendingIterator)this).mode) {
                case 0:
                    replacement = end.prev;
                    break;
                default:
                    replacement = end.next;
                    break;
            }
            this.end = replacement;
        }
        if (this.next == node) {
            // Runs before unlinking, so the removed node's links still lead onward. Example: A, B,
            // C with next B and end C; removing B makes next C.
            this.next = this.computeNext();
        }
    }

    public final Node computeNext() {
        Node next = this.next;
        Node end = this.end;
        // Reaching end, or having no end, finishes the walk.
        if (next != end && end != null) {
            Node following;
            switch (((AscendingIterator)this).mode) {
                case 0:
                    following = next.next;
                    break;
                default:
                    following = next.prev;
                    break;
            }
            return following;
        }
        return null;
    }

    @Override
    public final Object next() {
        Node node = this.next;
        this.next = this.computeNext();
        return node;
    }

    @Override
    public final boolean hasNext() {
        return this.next != null;
    }
}

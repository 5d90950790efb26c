package linkedmap;

/**
 * Mode 0 walks from head to tail, any other mode from tail to head.
 */
public final class AscendingIterator
extends LinkedIterator {
    public final int mode;

    public AscendingIterator(Node next, Node end, int mode) {
        super(next, end);
        this.mode = mode;
    }
}

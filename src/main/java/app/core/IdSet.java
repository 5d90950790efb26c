/*
 * Wraps a HashSet in nodes with a mode fixed at construction. reset swaps in a new empty set, so a
 * reference taken earlier keeps the old contents.
 */
package app.core;

import java.util.HashSet;

public final class IdSet {
    public HashSet nodes;
    public final int mode;

    public IdSet(int mode) {
        this.mode = mode;
        if (mode != 1) {
            reset();
        } else {
            reset();
        }
    }

    public final void reset() {
        switch (this.mode) {
            case 0:
                this.nodes = new HashSet();
                return;
            default:
                this.nodes = new HashSet();
                return;
        }
    }
}

package linkedmap;

/**
 * Told by LinkedMap.remove before a node is unlinked.
 */
public interface EntryRemovalListener {
    void entryRemoved(Node node);
}

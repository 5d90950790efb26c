package event;

/**
 * A handler's state as the server set it in a view-tree edit; sent back with each of its events.
 */
public final class EventState {
    public final String value;

    public EventState(String value) {
        this.value = value;
    }
}

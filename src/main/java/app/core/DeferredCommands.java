/*
 * The LinkedList keeps the commands in insertion order and is not synchronized.
 */
package app.core;

import java.util.LinkedList;

/**
 * Commands (focus, fired events) that an answer queues; they run after all its edits.
 */
public final class DeferredCommands {
    public final LinkedList<Runnable> commands = new LinkedList<>();
}

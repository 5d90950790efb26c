/*
 * Plain mutable slots for one edit. The four flag slots start as Boolean.FALSE, the list and event
 * slots start null, and the constructor sets h.
 */
package app.core;

/**
 * Deferred ops of one edit: a detach, b remove, c bring to front, d focus (Booleans, never null),
 * e and f list ops (EventQueue) or null, g the event to fire (FocusTaskData) or
 * null, h the EditorHolder.
 */
public final class DeferredOps {
    public Object a = Boolean.FALSE;
    public Object b = Boolean.FALSE;
    public Object c = Boolean.FALSE;
    public Object d = Boolean.FALSE;
    public Object e;
    public Object f;
    public Object g;
    public Object h;

    public DeferredOps(Object holder) {
        this.h = holder;
    }
}

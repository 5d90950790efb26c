/*
 * A mutable carrier that is filled after construction; only owner is fixed. flagA to flagD are
 * boxed so that null can stand apart from false.
 */
package app.core;

import java.util.HashSet;

import event.EventState;

/**
 * One event handler of an edit, in the group (owner) of its event tag. Null fields and -100 leave
 * the handler's settings unchanged.
 */
public final class ActionItem {
    public final MessageQueue owner;
    public String title;
    public EventRequest selected;
    public Boolean flagA, flagB, flagC, flagD;
    public EventState pageRef;
    public int status = -100;
    public HashSet items;
    public ObjectHolder settings;
    public ConnectionConfig config;

    public ActionItem(MessageQueue owner) {
        this.owner = owner;
    }
}

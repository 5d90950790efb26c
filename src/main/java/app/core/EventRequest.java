package app.core;

import java.util.HashSet;

import event.EventState;

/**
 * A new request starts enabled, not cancelled or flagged, with no state and an empty pending set.
 * callback, listener and priority keep their defaults until assigned.
 */
public final class EventRequest {
  public ConnectionConfig callback;
  public boolean cancelled;
  public final String eventName;
  public final String eventTag;
  public final WidgetNode eventKey;
  public boolean enabled;
  public boolean flagged;
  public RequestConfig listener;
  public HashSet pending;
  public int priority;
  public EventState state;

  public EventRequest(WidgetNode eventKey, String eventName, String eventTag) {
    this.eventKey = eventKey;
    this.eventName = eventName;
    this.eventTag = eventTag;
    this.enabled = true;
    this.state = null;
    this.cancelled = false;
    this.flagged = false;
    this.pending = new HashSet();
  }
}

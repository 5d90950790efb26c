package app.core;

import java.util.HashSet;

import event.EventState;

/**
 * A new request starts enabled, without multi-touch or repeating, with no state and an empty pending
 * set. callback, listener and intervalMs keep their defaults until assigned.
 */
public final class EventRequest {
  public ConnectionConfig callback;
  public boolean multiTouch;
  public final String eventName;
  public final String eventTag;
  public final WidgetNode eventKey;
  public boolean enabled;
  public boolean repeating;
  public RequestConfig listener;
  public HashSet pending;
  public int intervalMs;
  public EventState state;

  public EventRequest(WidgetNode eventKey, String eventName, String eventTag) {
    this.eventKey = eventKey;
    this.eventName = eventName;
    this.eventTag = eventTag;
    this.enabled = true;
    this.state = null;
    this.multiTouch = false;
    this.repeating = false;
    this.pending = new HashSet();
  }
}

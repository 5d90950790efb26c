package app.core;

import json.JsonObject;
import json.JsonException;

/**
 * kind 0 sends pos_status_active and other kinds send pos_status_inactive, both with operation
 * "t", to the id in value.
 */
public final class PosStatusRunnable implements Runnable {
  public final int kind;
  public final Integer value;

  /**
   * value must be non-null, or run() throws NullPointerException on unboxing.
   */
  public PosStatusRunnable(Integer value, int kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public void run() {
    JsonObject connectionListener;
    switch (kind) {
      case 0:
        int posStatusId = value;
        connectionListener = new JsonObject();
        try {
          connectionListener.put("operation", "t");
          connectionListener.put("pos_status_active", "o");
        } catch (JsonException e) {
          AppState.logger.logException(2, e);
          return;
        }
        LoopbackSender.send(posStatusId, connectionListener);
        return;
      default:
        int inactiveStatusId = value;
        connectionListener = new JsonObject();
        try {
          connectionListener.put("operation", "t");
          connectionListener.put("pos_status_inactive", "o");
        } catch (JsonException e) {
          AppState.logger.logException(2, e);
          return;
        }
        LoopbackSender.send(inactiveStatusId, connectionListener);
    }
  }
}

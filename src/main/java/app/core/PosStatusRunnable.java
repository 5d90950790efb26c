/*
 * Sends a POS status message to the ID held in value through LoopbackSender: kind 0 marks the
 * status active, and every other kind marks it inactive.
 */
package app.core;

import json.JsonObject;
import json.JsonException;

public final class PosStatusRunnable implements Runnable {
  public final int kind;
  public final Integer value;

  public PosStatusRunnable(Integer value, int kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public void run() {
    JsonObject message;
    switch (kind) {
      case 0:
        // Unboxing value throws NullPointerException if it is null.
        int posStatusId = value;
        message = new JsonObject();
        try {
          message.put("operation", "t");
          message.put("pos_status_active", "o");
        } catch (JsonException e) {
          AppState.logger.logException(2, e);
          return;
        }
        LoopbackSender.send(posStatusId, message);
        return;
      default:
        int inactiveStatusId = value;
        message = new JsonObject();
        try {
          message.put("operation", "t");
          message.put("pos_status_inactive", "o");
        } catch (JsonException e) {
          AppState.logger.logException(2, e);
          return;
        }
        LoopbackSender.send(inactiveStatusId, message);
    }
  }
}

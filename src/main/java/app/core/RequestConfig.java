/*
 * A settings holder with defaults: enabled, a 30000 ms timeout and debug off. label and headers
 * stay null until set.
 */
package app.core;

import java.util.LinkedHashSet;

public final class RequestConfig {
    public boolean enabled;
    public String label;
    public int timeoutMs;
    public boolean debug;
    public LinkedHashSet headers;

    public RequestConfig() {
        this.enabled = true;
        this.timeoutMs = 30000;
        this.debug = false;
    }
}

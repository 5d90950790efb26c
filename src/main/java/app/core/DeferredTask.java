/*
 * Holds a request with a pending flag and two callbacks, named for success and error; only pending
 * can change after construction.
 */
package app.core;

public final class DeferredTask {
    public final request.Request request;
    public boolean pending;
    public final Runnable onSuccess;
    public final Runnable onError;

    public DeferredTask(request.Request request, boolean pending, Runnable runnable, Runnable responseCallback) {
        this.request = request;
        this.pending = pending;
        this.onSuccess = runnable;
        this.onError = responseCallback;
    }
}

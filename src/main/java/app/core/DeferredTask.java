package app.core;

public final class DeferredTask {
    public final requests.Request request;
    public boolean pending;
    public final Runnable onSuccess;
    public final Runnable onError;

    public DeferredTask(requests.Request request, boolean pending, Runnable runnable, ResponseCallback responseCallback) {
        this.request = request;
        this.pending = pending;
        this.onSuccess = runnable;
        this.onError = responseCallback;
    }
}

/*
 * Callback queued with each response. Mode 0 submits TaskRunnable 0 to the general pool, then runs
 * the task's onSuccess on the current thread. Any other mode does the same with TaskRunnable 1 and
 * onFailure.
 */
package app.core;

    public final class ResponseCallback implements Runnable {
	public final RequestTask request;
	public final int mode;
	public final ApiRequest connection;
	
	public ResponseCallback(RequestTask request, ApiRequest connection, int mode){
	    this.mode 		= mode;
	    this.request 	= request;
	    this.connection = connection;
	}
	
	@Override
	public final void run() { switch(mode){
	case 0:
	    // The pool task runs asynchronously, so its order relative to onSuccess is not fixed.
	    AppState.executors.execute(new TaskRunnable(0, this));
	    if (request.onSuccess != null) request.onSuccess.run();
	    break;
	default:
	    AppState.executors.execute(new TaskRunnable(1, this));
	    if (request.onFailure != null) request.onFailure.run();
	}}
    }

/*
 * Runs one server call on a worker thread. It claims an ApiRequest slot in client.callbacks under
 * its sequence number, sends the JSON body as the "params" value, and queues the response in
 * AppState.responseQueue with success and failure ResponseCallbacks. Only positive sequences wait
 * for in-order processing: the thread polls until client.pendingCount reaches sequence minus one,
 * then advances it. A failed send, a null response or a JSON object with an "error" key cancels
 * the slot and posts onFailure to the main thread.
 */
package app.core;

import json.JsonObject;
import json.JsonException;
import request.Request;

import java.util.LinkedHashMap;

/**
 * Sends a request to the server and dispatches the response in sequence order.
 */
public final class RequestTask implements Runnable {
    public final boolean sync;
    public final int timeoutMillis, sequence;
    public final ServerConnection client;
    public final Runnable onSuccess, onFailure;
    public final JsonObject requestBody;
    
    
    public RequestTask(ServerConnection client, JsonObject request, int timeoutMillis, boolean urgent, boolean sync, 
	    Runnable onSuccess, Runnable onFailure){
	this.client 	    = client;
		this.requestBody = request;
		this.timeoutMillis	= timeoutMillis;
    	this.sync 			= sync;
    	// The | binds tighter than ?:, so either flag takes the number from
    	// receiveCount.decrementAndGet; otherwise it comes from sendCount.incrementAndGet.
    	sequence 			= sync | urgent? client.receiveCount.decrementAndGet() : client.sendCount.incrementAndGet();
    	this.onSuccess 		= onSuccess;
    	this.onFailure 		= onFailure;
    }
    
    @Override
    public final void run(){
	// With sessionPort 0 nothing is sent, and TaskRunnable 25 runs on the main thread instead.
	if(client.sessionPort == 0) { 
	    AppState.executors.postToMain(new TaskRunnable(25, this));
	    return;
	}
	
	LinkedHashMap params = new LinkedHashMap();
	{    
	    params.put("params", requestBody.toString());
	}

	// Reuse an idle connection or create a new one for this sequence.
	ApiRequest connection;
	synchronized(client){
	    // The first cancelled slot is recycled and moved from its old key to this sequence. If
	    // none is cancelled, the map grows by one new slot.
	    int size = client.callbacks.size();
	    int i = 0;
	    while(true){
		if(i >= size){
		    connection = new ApiRequest("callServer");
		    connection.seq = sequence;
		    connection.cancelled = false;
		    client.callbacks.put(sequence, connection);
		    break;
		}
		connection = (ApiRequest)client.callbacks.valueAt(i);
		if(connection.cancelled){
		    client.callbacks.remove(connection.seq);
		    connection.seq = sequence;
		    connection.cancelled = false;
		    client.callbacks.put(sequence, connection);
		    break;
		}
		i++;
	    }
	}
	
	connection: {
	    int timeout = timeoutMillis;
	    // A negative timeout leaves the slot's previous timeouts unchanged. Otherwise the read
	    // timeout follows timeoutMillis and the connect timeout is fixed at 2000 ms.
	    if(timeout >=0){
    	    connection.timeout = timeout;

    	    if(connection.connection != null){
    	    connection.connection.setConnectTimeout(2000);
    	    connection.connection.setReadTimeout(timeout);
    		}
	    }
	    if(connection.send(params, sync)){
		String responseStr  = connection.response;
		
		// A null response counts as a failure.
		if(responseStr == null){
		    break connection;
		}
		
		if(!responseStr.isEmpty()){
		    
		// Only text that parses as a JSON object containing "error" fails here. Unparseable or
		// empty text is still queued as a response.
		if(responseStr.startsWith("{")){
			try {
			    JsonObject response = new JsonObject(responseStr);
			    if(response.opt("error") != null){
			    AppState.logger.logTagged(2, RequestTask.class, "responseStr contain error: " + responseStr);
			    break connection;
			    }	
			}
	        catch(JsonException e){
		    }
		}
		}

		    Request queuedReq = new Request(responseStr);
		    AppState.responseQueue.queueResponse(sequence, queuedReq,
				new ResponseCallback(this, connection, 0), new ResponseCallback(this, connection, 1));

			if(sequence > 0){
			
			try {
		    	// Wait until the previous sequence has been processed, unless reconnecting.
		    while(!client.reconnecting){
			    
			    // Ordering gate, polled every 100 ms. Sequence 7, for example, waits until
			    // pendingCount is 6. Setting client.reconnecting ends the wait early.
			    if((client.pendingCount +1 != sequence)){
		    	    Util.log("wsClient seq process waiting, _recvSeq: ", client.pendingCount, " seq: " , sequence);
		    	    Thread.sleep(100);
		    	}
			    else {
			    	break;
			    }
			
			}
		    
		    }
		    catch (InterruptedException e) {
		    	// Interruption is logged at warn level, and the code still falls through to
		    	// advance pendingCount.
		    	AppState.logger.logException(3, e);
			}
		    catch (Exception e) {
		    	AppState.logger.logError(e);
				}
	    
		    // Advancing pendingCount releases whichever thread holds sequence + 1.
		    client.pendingCount = sequence;
		    
			}
		    
			// Runs only after the ordering gate, or straight away for sequences of 0 or below.
			AppState.responseQueue.processResponse(sequence);
		
		return;
		}
	}
	
	// Shared failure exit: the slot is marked cancelled so the next task can reuse it.
	connection.cancel();
	if(onFailure != null) AppState.executors.postToMain(onFailure);
    }

}

/*
 * Creates three ThreadPoolExecutors plus a ThreadHandler on the main looper, and installs
 * CrashLogHandler process-wide. Each pool prestarts its core threads and has its own bounded queue
 * of 1000. ThreadPoolExecutor only adds threads beyond the core size once that queue is full, and
 * rejects work when both queue and threads are at their limits. execute targets generalPool, and
 * postToMain targets the main thread.
 */
package app.core;

import android.os.Looper;

import handler.ThreadHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

    public final class ThreadPools {
	public ThreadPoolExecutor generalPool, serialPool, queuedPool;
	public ThreadHandler mainHandler;
	
	public ArrayBlockingQueue 
	taskQueue=new ArrayBlockingQueue<>(1000, false), 
	responseQueue=new ArrayBlockingQueue<>(1000, false), 
	uiQueue=new ArrayBlockingQueue<>(1000, false);
	
	/**
	 * With 4 processors, for example, the core is 8, the first two maximums are 32 and the wide
	 * maximum is 512.
	 */
	public static final int 
	poolMaxThreads=Runtime.getRuntime().availableProcessors() * 8,
	poolMaxThreadsB=Runtime.getRuntime().availableProcessors() * 8,
	poolCoreThreads=Runtime.getRuntime().availableProcessors() * 2,
	poolMaxThreadsWide=Runtime.getRuntime().availableProcessors() * 128;
	
	public ThreadPools(){
	    // generalPool is backed by responseQueue, and serialPool below by uiQueue.
	    generalPool = new ThreadPoolExecutor(poolCoreThreads, poolMaxThreads,
		    300L, TimeUnit.SECONDS,
		    responseQueue);
	    
	    generalPool.prestartAllCoreThreads();
	    
	    serialPool = new ThreadPoolExecutor(poolCoreThreads, poolMaxThreadsB,
		    300L, TimeUnit.SECONDS,
		    uiQueue
		    );	    
	    
	    serialPool.prestartAllCoreThreads();
	    

	    queuedPool = new ThreadPoolExecutor(poolCoreThreads, poolMaxThreadsWide,
	    300L, TimeUnit.SECONDS,
	    taskQueue);
	    
	    queuedPool.prestartAllCoreThreads();
	    
	    mainHandler = new ThreadHandler(this, Looper.getMainLooper(), 2);
	    
	    // Replaces the default handler for every thread in the process.
	    Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
	}
	
	/**
	 * Send request to generalPool thread pool.
	 */
	public final void execute(Runnable task){
	    // Work is dropped once the pool has terminated. While it is shutting down but not yet
	    // terminated, the default policy throws RejectedExecutionException instead.
	    if(!generalPool.isTerminated()) generalPool.execute(task);
	}
	
	public final void postToMain(Runnable task){
	    mainHandler.post(task);
	}
	
	
    }

/*
 * Sends messages two ways: to an on-screen debug text buffer shown in a TextView, and to one
 * append-only file per day under the app's external files directory. File output is filtered by a
 * numeric level loaded from preferences, from -1 (off) through 4 (info), where a smaller number
 * means more severe. Every file write goes through openWriter, which caches one PrintWriter per
 * day. Screen text is stored reversed in a StringBuffer guarded by bufferLock, so flipping it for
 * display puts the newest entries first. Writers and the shared date formats are locked because
 * callers run on many threads.
 */
package app.core;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import nornefen.gourmate4g.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

    public final class Logger {
	/**
	 * A message of level n reaches the file only when logLevel >= n. With info (4), all levels 1-4
	 * pass; with off (-1), none do.
	 */
	public int logLevel;
	public boolean debugScreenEnabled, purgeWhenIdle,
	writable;
	
	public Handler handler;
	public StringBuffer buffer;
	public ReentrantLock bufferLock;
	
	public TextView logView;
	/**
	 * Keyed by "all_" plus the yyyy_MM_dd day string, with one PrintWriter per day file.
	 */
	public ConcurrentHashMap openWriters = new ConcurrentHashMap();
	
	public static final SimpleDateFormat 
	fileDateFormat 	= new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()),
	logTimeFormat  	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
	
	/**
	 * Evaluated when the class loads, so App.appContext must already be set before Logger is first
	 * used.
	 */
	public static final String logDirectory = App.appContext.getExternalFilesDir(null).getAbsolutePath() + "/";
	
	/**
	 * Inverse of the mapping in loadLogLevel. Codes without a name, such as 0 or 5, are labelled
	 * "error".
	 */
	public static final String levelName(int level) { switch(level){
	case -1: return "off";
	case 1: return "fatal";
	case 2: return "error";
	case 3: return "warn";
	case 4: return "info"; }
	return "error";
	}
	
	public Logger(){
	    // Probes writability by creating a file named "empty". If creation fails, writable is
	    // false, openWriter returns null and all file logging is skipped.
	    File outputFile = new File(logDirectory + "empty");
	    outputFile.getParentFile().mkdirs();
	    // The file is deleted first because createNewFile returns false for an existing file,
	    // which would wrongly mark the directory as not writable.
	    if(outputFile.exists()){ outputFile.delete(); }
	    
	    writable = true;
	    
	    try { if(outputFile.createNewFile()){} else writable = false; }
	    catch (IOException e) { writable = false; }
	    catch (Exception e)   { writable = false; }
	    
	    // Must run before the visibility check below, because it sets debugScreenEnabled.
	    loadLogLevel();
	    
	    buffer = new StringBuffer(50000);
	    
	    // new Handler() binds to the current thread's Looper, so the constructor must run on a
	    // thread that has one.
	    handler = new Handler();
	    
	    logView = new TextView(App.currentActivity);
	    logView.setLayoutParams(new AbsoluteLayout.LayoutParams(
		    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
		    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
		    0, 0));
		logView.setPadding(10, 10, 10, 10);
	    if(!debugScreenEnabled) logView.setVisibility(8);
		
	    bufferLock = new ReentrantLock();
	}
	
	/**
	 * Log for debugging only (shown on screen).
	 */
	
	public final void log(Object... message){
	    // Screen-only path. When the debug screen is off, the message is not even built.
	    if(!debugScreenEnabled) return;
	    
	    String m = "";
	    for(Object o : message){
		m += o;
	    }
	    
	    // Long text is split into 3000-character chunks, each appended as its own line. For
	    // example, 7000 characters become chunks of 3000, 3000 and 1000.
	    if(m.length() > 3000){
		int i = 0;
		while(i < m.length()){
		    int k = i+3000;
		    if(k < m.length()){
			appendBuffer(m.substring(i, k));
		    }
		    else {
			appendBuffer(m.substring(i, m.length()));
		    }
		    i += 3000;
		}
	    }
	    else appendBuffer(m);
	}

	public final void logError(Exception e){
	    logException(2, e);
	}
	
	public final void logException(int level, Exception e){
	    // Exceptions skip the screen buffer and go only to the file.
	    if(logLevel < level) return;
	    
		PrintWriter w = openWriter();
		if(w != null){ synchronized(w){
		    synchronized(logTimeFormat){ w.append(logTimeFormat.format(new Date())); }
		    w.append(" - [");
		    w.append(levelName(level) + "] - ");
		    e.printStackTrace(w);
		    w.append("\r\n");
		    w.flush();
		} }
	}
	
	public final void logInfo(Class c, Object... message){
	    logTagged(4, c, message);
	}

	public final void logTagged(int level, Class c, Object... message){
	    // An empty call logs nothing, not even to the screen.
	    if(message.length == 0) return;
	    
	    // The screen copy is made whatever the file level is; only debugScreenEnabled gates it.
	    log(message);
	    if(logLevel < level) return;
	    
		PrintWriter w = openWriter();
		if(w != null){ synchronized(w){
		    synchronized(logTimeFormat){ w.append(logTimeFormat.format(new Date())); }
		    w.append(" - [");
		    w.append(levelName(level) + "] - ");

		    // A null class omits the tag, and null message parts are skipped rather than printed
		    // as "null".
		    if(c != null) { w.append(c.getSimpleName()); w.append(" "); }
		    
		    for(Object o : message) {
			if(o != null){
			    w.append(o.toString());
		    }	}
		    
		    w.append("\r\n");
		    w.flush();
		} }
	}
	
	public final PrintWriter openWriter(){
	    // Returns null when not writable or when opening fails, so every caller must null-check.
	    if(!writable) return null;
	    String allLogPath;
	    // The file name changes with the date, so the first write after midnight opens and caches
	    // a new writer.
	    synchronized(fileDateFormat){ allLogPath = "all_" + fileDateFormat.format(new Date()); }
	    PrintWriter writer = null;
	    
	    try {
		    writer = (PrintWriter)openWriters.get(allLogPath);
		    if(writer == null){
			    File outputFile = new File(logDirectory + allLogPath + ".log");
			    if(!outputFile.exists()){ outputFile.createNewFile(); }
			    writer = new PrintWriter(new FileWriter(outputFile, true));
			    openWriters.put(allLogPath, writer);
			    return writer;
		    }
		    else { return writer; }
	    }
	    catch (IOException e) { return writer; }
	}
	
	/**
	 * Logs signal quality at info level. calculateSignalLevel maps RSSI onto 0-99, and -1 means no
	 * Wi-Fi manager or connection info.
	 */
	public final void logWifiStrength(){
	    WifiManager wifiManager = (WifiManager)App.appContext.getSystemService("wifi");
	    WifiInfo info;
	    int strength;
	    if(wifiManager != null && (info = wifiManager.getConnectionInfo()) != null){
		strength = WifiManager.calculateSignalLevel(info.getRssi(), 100);
	    }
	    else strength = -1;
	    logTagged(4, Logger.class, "Wifi strength: " + strength);
	}
	
	/**
	 * Reverse all string and refresh log view.
	 */
	public final void refreshLogView(){
	    // Runs under bufferLock from appendBuffer. The buffer is flipped to take a newest-first
	    // snapshot for the UI thread, then flipped back so later appends stay reversed.
	    String src = buffer.reverse().toString();
	    App.currentActivity.runOnUiThread(new AppTask(this, 10, src));
	    buffer.reverse();
	    
	    // Entries sit oldest-first at the start, so deleting from index 0 drops the oldest text.
	    // For example, a length of 3500 loses its first 500 characters, leaving the newest 3000.
	    if(buffer.length() > 3000){
		buffer.delete(0, buffer.length() - 3000);
	    }
	}
	
	public final void loadLogLevel(){
	    debugScreenEnabled = Util.getBooleanPref("DEBUG_SCREEN_ENABLED", false);
	    String levelStr = Util.getStringPref("LOG_LEVEL", "error");
	    // Unrecognised preference strings keep the default of 2 (error).
	    int level = 2;
	    
	    switch(levelStr){
	    case "off": level = -1; break;
	    case "fatal":	    level = 1; break;
	    case "error":	    level = 2; break;
	    case "warn": 	    level = 3; break;
	    case "info": level = 4; break;
	    }
	    
	    logLevel 		= level;
		purgeWhenIdle	= Util.getBooleanPref("PURGE_LOG_WHEN_IDLE_ENABLED", true);
	}
	
	public final void appendBuffer(String log) {
	    if(!debugScreenEnabled) return;
	    
	    // Each entry is reversed before appending so the whole buffer stays consistently reversed.
	    StringBuffer s = new StringBuffer(log + "\n");
	    try {
		// If the thread is interrupted while waiting, the exception is swallowed and the entry is
		// dropped.
		bufferLock.lockInterruptibly();
		try {
		    buffer.append( s.reverse() );
		    refreshLogView();
		}
		finally { bufferLock.unlock(); }
	    }
	    catch (Exception ex) { }
	}
    }

/*
 * Accepts only regular files named "*.log" whose modification time is strictly earlier than the
 * cutoff, given in epoch milliseconds like File.lastModified.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

    public final class LogFileFilter implements FileFilter {
	public final long cutoffTime;
	
	public LogFileFilter(long cutoffTime){
	    this.cutoffTime = cutoffTime;
	}
	
	@Override
	public final boolean accept(File file){
	    return file.isFile()
		    && file.getName().endsWith(".log")
		    && file.lastModified() < cutoffTime;
	}
    }

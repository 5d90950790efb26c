/*
 * Installed by ThreadPools as the default uncaught exception handler, it writes a dying thread's
 * stack trace to the current day's log file. The entry has the same timestamped "error" layout as
 * Logger.logException.
 */
package app.core;

import java.io.PrintWriter;
import java.util.Date;

    public final class CrashLogHandler
    implements Thread.UncaughtExceptionHandler {
        /**
         * Writes the uncaught exception to the log file at error level.
         */
        @Override
        public final void uncaughtException(Thread thread, Throwable ex){
            Logger logger = AppState.logger;
            // Level 2 is error, so nothing is written when the configured level is off (-1) or
            // fatal (1).
            if(logger.logLevel >= 2){
                PrintWriter w = logger.openWriter();
                if(w != null){ synchronized(w){
                    // SimpleDateFormat is not thread-safe, so the shared formatter is locked while
                    // formatting.
                    synchronized(Logger.logTimeFormat){ w.append(Logger.logTimeFormat.format(new Date())); }
                    w.append(" - [");
                    w.append(Logger.levelName(2) + "] - ");
                    ex.printStackTrace(w);
                    w.append("\r\n");
                    w.flush();
                } }
            }
        }
    }

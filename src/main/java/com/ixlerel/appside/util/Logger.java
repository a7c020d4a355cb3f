/*
 * Formats log messages with a caller prefix, sends them to logcat when they reach the minimum
 * level, and can mirror them to a debug.log file. File writes go through an unbounded queue:
 * writeEntry offers a finished line, and a background thread started in the static initializer
 * takes lines one at a time and appends them, so callers never block on disk I/O. info, warn and
 * error gate only on minLevel, while log also checks minFileLevel before queueing.
 */
package com.ixlerel.appside.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Logger helper function.
 */
public final class Logger {

    /**
     * Each priority copies the android.util.Log constant, and the level comparisons rely on those
     * values rising from Verbose to Error.
     */
    public enum LogLevel {
        Verbose(Log.VERBOSE),
        Debug(Log.DEBUG),
        Information(Log.INFO),
        Warning(Log.WARN),
        Error(Log.ERROR);

        int priority;
        LogLevel(final int value) {
            this.priority = value;
        }
    }

    private final static DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static File logDirectory = null;
    private static boolean fileLoggingEnabled = false;
    private static String defaultTag = "<No Tag>";
    /**
     * With the default of Error, info and warn output is dropped until setMinLevel lowers it.
     */
    private static LogLevel minLevel = LogLevel.Error;
    private static LogLevel minFileLevel = LogLevel.Error;
    private final static BlockingQueue<String> pendingLines = new LinkedBlockingQueue<>();

    public static void setMinLevel(final LogLevel level) {
        minLevel = level;
    }

    public static void setDefaultTag(String tag) {
        defaultTag = tag;
    }

    public static void info(String tag, final String message, final Object... args) {
        if(minLevel.priority <= LogLevel.Information.priority) {
            final String logMsg = formatMessage(message, args);
            Log.i(tag, logMsg);
            if(fileLoggingEnabled) {
                writeEntry(tag, LogLevel.Information, logMsg, null);
            }
        }
    }

    public static void warn(String tag, final String message, final Object... args) {
        if(minLevel.priority <= LogLevel.Warning.priority) {
            final String logMsg = formatMessage(message, args);
            Log.w(tag, logMsg);
            if(fileLoggingEnabled) {
                writeEntry(tag, LogLevel.Warning, logMsg, null);
            }
        }
    }

    public static void error(String tag, final String message, final Object... args) {
        if(minLevel.priority <= LogLevel.Error.priority) {
            final String logMsg = formatMessage(message, args);
            Log.e(tag, logMsg);
            if(fileLoggingEnabled) {
                writeEntry(tag, LogLevel.Error, logMsg, null);
            }
        }
    }

    /**
     * The Throwable goes to logcat together with the message, and into the file entry as a stack
     * trace appended by writeEntry.
     */
    public static void errorWithCause(String tag, final String message, final Throwable t, final Object... args) {
        if(minLevel.priority <= LogLevel.Error.priority) {
            final String logMsg = formatMessage(message, args);
            Log.e(defaultTag, logMsg, t);
            if(fileLoggingEnabled) {
                writeEntry(tag, LogLevel.Error, logMsg, t);
            }
        }
    }

    public static void log(final int level, String tag, final String message, final Object... args) {
        String logMsg = null;
        LogLevel logLevel = LogLevel.Debug;
        // Log.VERBOSE through Log.ERROR are 2 to 6, so level minus 2 indexes the enum in
        // declaration order; for example, Log.INFO (4) gives index 2, Information. Any other value
        // falls back to Debug.
        if(level >= Log.VERBOSE && level <= Log.ERROR) {
            logLevel = LogLevel.values()[level - Log.VERBOSE];
        }

        // The message is formatted at most once and reused when both the file and logcat want it.
        if(fileLoggingEnabled && minFileLevel.priority <= logLevel.priority) {
            logMsg = formatMessage(message, args);
            writeEntry(tag, logLevel, logMsg, null);
        }

        if(minLevel.priority <= logLevel.priority) {
            if(logMsg == null) {
                logMsg = formatMessage(message, args);
            }
            Log.println(logLevel.priority, tag, logMsg);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // implementation
    ///////////////////////////////////////////////////////////////////////////

    private final static Runnable writerTask = new Runnable() {

        @Override
        public final void run() {
            // Interrupting the writer thread ends the loop and stops file output for the rest of
            // the process.
            try {
                while(true) {
                    String line = pendingLines.take();

                    if(line == null) {
                        break;
                    }

                    // With no directory set, dequeued lines are discarded. The directory is
                    // created on first need, and each line reopens debug.log in append mode and
                    // closes it even when the write fails.
                    if(logDirectory != null) {
                        if(logDirectory.exists() || logDirectory.mkdirs()) {
                            File logFile = new File(logDirectory, "debug.log");
                            Writer writer = null;
                            try {
                                writer = new FileWriter(logFile, true);
                                writer.write(line);
                            } catch(Exception ignored) {}
                            finally {
                                if(writer != null) {
                                    try{ writer.close(); } catch(Exception ignored) {}
                                }
                            }
                        }
                    }
                }
            } catch(InterruptedException ignored) {}
        }
    };

    static {
        // Started once when the class loads; it blocks in take() while the queue is empty.
        new Thread(writerTask).start();
    }

    private static String stackTraceToString(final Throwable t) {
        if(t != null) {
            Throwable cur = t;
            do {
                // An UnknownHostException anywhere in the cause chain suppresses the whole trace,
                // so such failures add only an empty line to the file entry.
                if(cur instanceof UnknownHostException) {
                    return "";
                }
                cur = cur.getCause();
            } while(cur != null);

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            return sw.toString();
        }
        return "";
    }

    private final static class CallerInfo {
        String className;
        String methodName;
        int lineNumber;

        CallerInfo(final StackTraceElement ste) {
            String typeName = ste.getClassName();
            int p = typeName.lastIndexOf(".");
            if(p != -1) {
                typeName = typeName.substring(p + 1);
            }

            className = typeName;
            methodName = ste.getMethodName();
            lineNumber = ste.getLineNumber();
        }
    }

    private static CallerInfo callerInfo() {
        try {
            // The fixed depth 5 relies on the call path from the public logging method through
            // formatMessage to callerInfo. Calling formatMessage from a different depth reports
            // the wrong frame, and a shorter stack throws and yields null.
            final StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
            return new CallerInfo(ste);
        } catch(final Exception ignored) { }

        return null;
    }

    private static String formatMessage(String message, final Object... args) {
        try {
            // A format failure keeps the raw text; for example, "Uri: %s" with no arguments throws
            // MissingFormatArgumentException and is logged unchanged.
            message = String.format(message, args);
        } catch(Exception ignored) {}

        final CallerInfo caller = callerInfo();
        if(caller != null) {
            return caller.className + "." + caller.methodName + "@" + caller.lineNumber + ": " + message;
        }
        else {
            // The "?:" prefix marks messages whose caller frame could not be read.
            return "?:" + message;
        }
    }

    private static void writeEntry(String tag, LogLevel logLevel, String message, Throwable t) {
        final String logTime = timestampFormat.format(new Date());
        // Entries take the form "<timestamp> Error/RegIntentService: <message>" followed by a
        // newline; a cause adds its trace plus another newline.
        String logEntry = logTime + " " + logLevel.toString() + "/" + tag + ": " + message + "\n";

        if(t != null) {
            logEntry += stackTraceToString(t) + "\n";
        }

        // offer on this unbounded queue does not block the caller.
        pendingLines.offer(logEntry);
    }

}

/*
 * Wraps android.util.Log with a level threshold and a debug switch, and prefixes each message with
 * the calling thread id and source position. Each long-named method (info, verbose, warn, error,
 * debug) checks the static logLevel, finds the caller through getFunctionName and writes one
 * entry. Each short form (i, v, w, e, d) forwards to its long form only while the static isDebug
 * is true. Both switches are static, so changing either one affects every instance at once.
 */
package com.synerex.manager.log;

public class CommonLog {
    /**
     * Android priority threshold: at VERBOSE, the default, every level below passes.
     */
    static public int logLevel = android.util.Log.VERBOSE;

    public CommonLog() {
        super();
    }

    public CommonLog(String tag) {
    }

    public void setTag(String tag) {

    }

    private String getFunctionName() {
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        if (stacktrace != null)
            for (StackTraceElement element : stacktrace) {
                if (element.isNativeMethod())
                    continue;
                if (element.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                // Skipping this class's frames passes over getFunctionName and the logging method
                // that called it, so the reported frame is the code that asked for the log.
                if (element.getClassName().equals(this.getClass().getName())) {
                    continue;
                }
                return "[" + Thread.currentThread().getId() + ": "
                        + element.getFileName() + ":" + element.getLineNumber() + "]";
            }
        return null;
    }

    public void info(String tag, Object msg) {
        // Android priorities rise from VERBOSE to ERROR, so this entry is written only when the
        // threshold is at or below INFO.
        if (logLevel <= android.util.Log.INFO) {
            String name = getFunctionName();
            // Without a caller position the message is logged bare, and toString is called on msg
            // directly, so msg must be non-null on this branch.
            if (name == null) {
                android.util.Log.i(tag, msg.toString());
            } else {
                android.util.Log.i(tag, name + " - " + msg);
            }
        }
    }

    /**
     * This second switch is checked only by the short-named methods. When it is false they log
     * nothing, while the long-named ones still obey logLevel.
     */
    public static boolean isDebug = true;

    public void i(String tag, Object msg) {
        if (isDebug)
            info(tag, msg);
    }

    public void verbose(String tag, Object msg) {
        if (logLevel <= android.util.Log.VERBOSE) {
            String name = getFunctionName();
            if (name == null) {
                android.util.Log.v(tag, msg.toString());
            } else {
                android.util.Log.v(tag, name + " - " + msg);
            }
        }
    }

    public void v(String tag, Object msg) {
        if (isDebug)
            verbose(tag, msg);
    }

    public void warn(String tag, Object msg) {
        if (logLevel <= android.util.Log.WARN) {
            String name = getFunctionName();
            if (name == null) {
                android.util.Log.w(tag, msg.toString());
            } else {
                android.util.Log.w(tag, name + " - " + msg);
            }
        }
    }

    public void w(String tag, Object msg) {
        if (isDebug)
            warn(tag, msg);
    }

    public void error(String tag, Object msg) {
        if (logLevel <= android.util.Log.ERROR) {
            String name = getFunctionName();
            if (name == null) {
                android.util.Log.e(tag, msg.toString());
            } else {
                android.util.Log.e(tag, name + " - " + msg);
            }
        }
    }

    /**
     * Builds one entry from the exception's toString and then one "[ file:line ]" row per stack
     * frame, joined by CRLF, and writes it with a single Log.e call.
     */
    public void error(String tag, Exception msg) {
        if (logLevel <= android.util.Log.ERROR) {
            StringBuffer sbBuffer = new StringBuffer();

            String name = getFunctionName();
            StackTraceElement[] sts = msg.getStackTrace();

            if (name != null) {
                sbBuffer.append(name + " - " + msg + "\r\n");
            } else {
                sbBuffer.append(msg + "\r\n");

            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sbBuffer.append("[ " + st.getFileName() + ":"
                                + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            android.util.Log.e(tag, sbBuffer.toString());
        }
    }

    public void e(String tag, Object msg) {
        if (isDebug)
            error(tag, msg);
    }

    /**
     * Java picks this overload over the Object one when the argument's static type is Exception,
     * which adds the frame rows.
     */
    public void e(String tag, Exception msg) {
        if (isDebug)
            error(tag, msg);
    }

    public void debug(String tag, Object msg) {
        if (logLevel <= android.util.Log.DEBUG) {
            String name = getFunctionName();
            if (name == null) {
                android.util.Log.d(tag, msg.toString());
            } else {
                android.util.Log.d(tag, name + " - " + msg);
            }
        }
    }

    public void d(String tag, Object msg) {
        if (isDebug)
            debug(tag, msg);
    }
}

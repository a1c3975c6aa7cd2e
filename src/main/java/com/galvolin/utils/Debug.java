/*
 * Sends each log call to every registered Logger, after makeTag turns the caller's tag into a
 * prefixed one. The static initializer registers two loggers, a logcat one and a BuglyDebugLogger,
 * and every public method goes through the same loop. Debug-level output is gated by the debug
 * flag, while info, warning and error output always goes out. The exception overloads format the
 * cause and stack trace into one message before forwarding it.
 */
package com.galvolin.utils;

import android.util.Log;

public class Debug implements NotProguard {
    private static Logger[] loggers;
    public static boolean LOG_FLAG;
    /**
     * This field is copied from LOG_FLAG once, during class initialization, while LOG_FLAG is
     * still false. Later changes to LOG_FLAG do not reach it, so d() output is enabled by setting
     * debug directly.
     */
    public static boolean debug = LOG_FLAG;

    static {
        LOG_FLAG = false;
        // Each message reaches the loggers in the order of this array.
        loggers = new Logger[]{new LogcatLogger(), new BuglyDebugLogger()};
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String tag, String msg) {
        if(debug) {
            Logger[] all = loggers;
            int count = all.length;

            for(int index = 0; index < count; ++index) {
                Logger logger = all[index];
                logger.debug(makeTag(tag), msg);
            }

        }
    }

    public static void e(Exception exception) {
        e(null, exception);
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, Exception exception) {
        Logger[] all = loggers;
        int count = all.length;

        for(int index = 0; index < count; ++index) {
            Logger logger = all[index];
            logger.logException(makeTag(tag), exception);
        }

    }

    public static void e(String tag, String msg) {
        Logger[] all = loggers;
        int count = all.length;

        for(int index = 0; index < count; ++index) {
            Logger logger = all[index];
            logger.error(makeTag(tag), msg);
        }

    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void i(String tag, String msg) {
        Logger[] all = loggers;
        int count = all.length;

        for(int index = 0; index < count; ++index) {
            Logger logger = all[index];
            logger.info(makeTag(tag), msg);
        }

    }

    private static String makeTag(String tag) {
        // A null or blank tag gives plain GaveGameSDK. Otherwise the untrimmed tag is appended, so
        // "net" becomes GaveGameSDK-net.
        return tag != null && !tag.trim().equals("")?"GaveGameSDK-" + tag:"GaveGameSDK";
    }

    public static void w(Exception exception) {
        w(null, exception);
    }

    public static void w(String msg) {
        w(null, msg);
    }

    /**
     * Builds one string from the cause's localized message, or Unknown Cause when there is no
     * cause, plus the full stack trace. It then sends that string through the string overload. A
     * null exception becomes Null Exception.
     */
    public static void w(String tag, Exception exception) {
        String message = null;
        if(exception != null) {
            String cause ;

            if(exception.getCause() == null)
                cause = "Unknown Cause";
            else
                cause = exception.getCause().getLocalizedMessage();
            message = "Cause:" + cause + "\r\nStackInfo:" + Log.getStackTraceString(exception);
        } else {
            message = "Null Exception";
        }
        w(tag, message);
    }

    public static void w(String tag, String msg) {
        Logger[] all = loggers;
        int length = all.length;

        for(int i = 0; i < length; ++i) {
            Logger logger = all[i];
            logger.warn(makeTag(tag), msg);
        }

    }

    public interface Logger {
        void logException(String tag, Exception exception);

        void debug(String tag, String msg);

        void info(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);
    }

    private static class LogcatLogger implements Logger {
        private LogcatLogger() {
        }

        @Override
        public void debug(String tag, String m) {
            Log.d(tag, m);
        }

        @Override
        public void error(String tag, String m) {
            Log.e(tag, m);
        }

        @Override
        public void info(String tag, String m) {
            Log.i(tag, m);
        }

        @Override
        public void logException(String tag, Exception exception) {
            // Uses the same formatting as Debug.w but sends the result at error level.
            String cause = null;
            if(exception != null) {
                if(exception.getCause() == null)
                    cause = "Unknown Cause";
                else
                    cause = exception.getCause().getLocalizedMessage();
                error(tag, "Cause:" + cause + "\r\nStackInfo:" + Log.getStackTraceString(exception));
            } else {
                error(tag,"Null Exception");
            }
        }

        @Override
        public void warn(String tag, String m) {
            Log.w(tag, m);
        }
    }
}

package com.akamai.mpulse.core;

import com.akamai.android.AkaLogger;
import com.akamai.android.sdk.Logger;

/**
 * Provides simple logging operations.
 * 
 * Please use Logger from AkamaiSDK-android instead.
 */
@Deprecated
public final class MPLog {

    /** Holds the tag to use when logging internal messages */
    private static final String LOG_TAG = "MPulse";

    /**
     *  The constructor is not intended to be called.
     */
    private MPLog() {
        // Default the log level to debug and trace off.
        // This can be changed by calling the appropriate set method.
        setDebug(true);
        // The constructor is private, so these defaults never run. The log level and internal
        // logging keep whatever the shared logger already holds until a setter is called.
        setTrace(false);
    }

    /**
     * True maps to the DEBUG level and false to INFO. Turning debug off therefore also hides
     * everything below INFO, not only debug messages.
     */
    @Deprecated
    public static void setDebug(boolean value) {
        Logger.setLevel(value ? Logger.LEVEL.DEBUG : Logger.LEVEL.INFO);
    }

    /**
     * Trace output goes through the internal logging flag, which is separate from the log level
     * that setDebug changes.
     */
    @Deprecated
    public static void setTrace(boolean value) {
        AkaLogger.enableInternalLogging = value;
    }

    /**
     * This is true only when the level is exactly DEBUG, so any other level the shared logger may
     * hold counts as not debug.
     */
    @Deprecated
    public static boolean isDebug() {
        return Logger.getCurrentLogLevel() == Logger.LEVEL.DEBUG;
    }

    @Deprecated
    public static boolean isTrace() {
        return AkaLogger.enableInternalLogging;
    }

    /**
     * Method which handles the debug level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     */
    @Deprecated
    public static void debug(String tag, String msg) {

        // Each message gets the prefix "MPulse.<tag>[<thread name>] ". A null tag is written as
        // "null" rather than failing, so the thread and source still show in the log.
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        // All levels log under one fixed tag, so the per-class tag appears only inside the message
        // text.
        Logger.dd("AkaSdkLogger-mpulse", msg);
    }

    /**
     * Method which handles the debug level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     * @param e
     *            The exception that occurred
     */
    @Deprecated
    public static void debug(String tag, String msg, Throwable e) {

        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.dd("AkaSdkLogger-mpulse", msg, e);
    }

    /**
     * Method which handles the information level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     */
    @Deprecated
    public static void info(String tag, String msg) {

        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.i("AkaSdkLogger-mpulse", msg);
    }

    /**
     * Method which handles the error level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     */
    @Deprecated
    public static void error(String tag, String msg) {
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.e("AkaSdkLogger-mpulse", msg);
    }

    /**
     * Method which handles the error level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     * @param e
     *            The throwable exception.
     */
    @Deprecated
    public static void error(String tag, String msg, Throwable e) {
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.e("AkaSdkLogger-mpulse", msg, e);
    }

    /**
     * Method which handles the warning level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     */
    @Deprecated
    public static void warn(String tag, String msg) {
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.w("AkaSdkLogger-mpulse", msg);
    }

    /**
     * Method which handles the warning level logging for the application.
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     * @param e
     *            The throwable exception
     */
    @Deprecated
    public static void warn(String tag, String msg, Throwable e) {
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;

        Logger.w("AkaSdkLogger-mpulse", msg, e);
    }

    /**
     * Method which handles the trace, or highly verbose level logging for the
     * application
     * 
     * @param tag
     *            The tag identification of the source of the message.
     * @param msg
     *            The text message to log.
     */
    @Deprecated
    public static void trace(String tag, String msg) {
        String context = LOG_TAG + ".";
        if (tag == null) {
            context += "null";
        } else {
            context += tag;
        }
        context += "[" + Thread.currentThread().getName() + "]";

        msg = context + " " + msg;   

        // A new Throwable is passed so the call site's stack trace is logged with the message.
        // Building it on every call makes trace logging costly.
        AkaLogger.in("AkaSdkLogger-mpulse", new Object[] {msg, new Throwable()});
    }

}

package com.brilezo.utils;

// Logging is a no-op.
public class Logger {

    /**
     * Arguments are never read, so null is accepted.
     */
    public static void log(String msg) {
    }

    public static void log(String tag, String msg) {
    }
}

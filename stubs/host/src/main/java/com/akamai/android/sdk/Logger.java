// Stand-in for the host SDK's logger: prints to standard output, debug lines only at level DEBUG.
package com.akamai.android.sdk;

public final class Logger {

    public enum LEVEL { DEBUG, INFO, WARN, ERROR }

    private static volatile LEVEL level = LEVEL.INFO;

    private Logger() {
    }

    public static void setLevel(LEVEL newLevel) {
        level = newLevel;
    }

    public static LEVEL getCurrentLogLevel() {
        return level;
    }

    public static void dd(String message) {
        print(LEVEL.DEBUG, null, message);
    }

    public static void dd(String tag, Object... message) {
        print(LEVEL.DEBUG, tag, message);
    }

    public static void i(String tag, Object... message) {
        print(LEVEL.INFO, tag, message);
    }

    public static void w(String message) {
        print(LEVEL.WARN, null, message);
    }

    public static void w(String tag, Object... message) {
        print(LEVEL.WARN, tag, message);
    }

    public static void e(String tag, Object... message) {
        print(LEVEL.ERROR, tag, message);
    }

    static void print(LEVEL lineLevel, String tag, Object... parts) {
        if (lineLevel.compareTo(level) < 0) {
            return;
        }
        StringBuilder line = new StringBuilder(lineLevel.name().charAt(0) + "/" + (tag == null ? "" : tag + ":"));
        Throwable thrown = null;
        for (Object part : parts) {
            if (part instanceof Throwable) {
                thrown = (Throwable) part;
            } else {
                line.append(' ').append(part);
            }
        }
        if (thrown != null) {
            line.append(' ').append(thrown);
        }
        System.out.println(line);
    }
}

// Stand-in for the host SDK's internal logger: prints only while internal logging is enabled.
package com.akamai.android;

public final class AkaLogger {

    public static volatile boolean enableInternalLogging = false;

    private AkaLogger() {
    }

    public static void in(String tag, Object... message) {
        if (!enableInternalLogging) {
            return;
        }
        StringBuilder line = new StringBuilder("T/" + tag + ":");
        for (Object part : message) {
            line.append(' ').append(part);
        }
        System.out.println(line);
    }
}

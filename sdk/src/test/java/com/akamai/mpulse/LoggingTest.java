/*
 * Checks MPLog's output switches by capturing System.out. Debug and trace output appear only while
 * their flags are set; warn prints either way.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.core.MPLog;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LoggingTest {

    /**
     * Kept so that restore() can put System.out back and clear both static flags after each test,
     * leaving nothing for later tests.
     */
    private final PrintStream standardOut = System.out;

    @After
    public void restore() {
        System.setOut(standardOut);
        MPLog.setDebug(false);
        MPLog.setTrace(false);
    }

    /**
     * Swaps System.out for a buffer while the action runs; the finally block restores the previous
     * stream even if logging throws.
     */
    private static String printed(Runnable logging) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            logging.run();
        } finally {
            System.setOut(previous);
        }
        return out.toString();
    }

    @Test
    public void debugAndTraceSwitchTheirOutput() {
        MPLog.setDebug(true);
        assertTrue(MPLog.isDebug());
        String debug = printed(() -> MPLog.debug("Tag", "shown"));
        // The expected line format is "MPulse.<tag>[<thread name>] <message>".
        assertTrue(debug, debug.contains("MPulse.Tag[" + Thread.currentThread().getName() + "] shown"));

        MPLog.setDebug(false);
        assertFalse(MPLog.isDebug());
        assertEquals("", printed(() -> MPLog.debug(null, "hidden")));
        // warn prints with debug off, and a null tag is written as "null".
        assertTrue(printed(() -> MPLog.warn(null, "warned")).contains("MPulse.null["));

        MPLog.setTrace(true);
        assertTrue(printed(() -> MPLog.trace("Tag", "traced")).contains("traced"));
        MPLog.setTrace(false);
        assertEquals("", printed(() -> MPLog.trace("Tag", "untraced")));
    }
}

/*
 * Checks that MPulseException takes its message from a bundle entry when given a known key, and
 * otherwise uses the string it was given.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;

import com.akamai.mpulse.core.MPulseException;

import org.junit.Test;

public class MPulseExceptionTest {

    @Test
    public void messagesComeFromTheBundleOrFallBackToTheKey() {
        assertEquals("MPContext Singleton has not been initialized.",
                new MPulseException(MPulseException.c_strMPContextNotInitialized).getMessage());
        // The cause and the extra "ignored" argument leave the looked-up message unchanged.
        assertEquals("MPulseInternal Singleton has not been initialized.",
                new MPulseException(MPulseException.c_strMPulseInternalNotInitialized, new IllegalStateException(), "ignored").getMessage());
        // Not a bundle key, so the text itself becomes the message.
        assertEquals("Cannot set API key during shutdown.", new MPulseException("Cannot set API key during shutdown.", 1).getMessage());
    }
}

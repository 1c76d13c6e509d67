/*
 * Checks custom timers: values sent directly, started timers that are stopped or cancelled,
 * stopping with refreshed dimensions, unknown keys, and a value too large for the record's field.
 * The test reads the timer records back in arrival order after a marker metric has flushed
 * everything before it.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import org.junit.Test;

import java.util.List;

public class TimerTest extends SdkTestBase {

    private List<ClientBeaconRecord> timers() {
        return records(r -> r.api_custom_timer_data != null);
    }

    @Test
    public void sentStoppedAndCancelledTimers() throws Exception {
        MPulse mpulse = initialize();
        mpulse.sendTimer("Checkout", 250);
        // startTimer returns a key string, and stopTimer and cancelTimer take that key.
        String stopped = mpulse.startTimer("Checkout");
        String cancelled = mpulse.startTimer("Checkout");
        Thread.sleep(100);
        mpulse.stopTimer(stopped);
        mpulse.cancelTimer(cancelled);
        // Stopping a timer that was already cancelled is expected to send nothing, which is why
        // the test expects two timer records and not three.
        mpulse.stopTimer(cancelled);
        sendMarker();

        List<ClientBeaconRecord> timers = timers();
        assertEquals(2, timers.size());
        assertEquals(1, (int) timers.get(0).api_custom_timer_data.timer_index);
        assertEquals(250, (int) timers.get(0).api_custom_timer_data.timer_value);
        // The stopped timer ran across the 100 ms sleep, so its value is at least 100.
        assertTrue(timers.get(1).api_custom_timer_data.timer_value >= 100);
    }

    @Test
    public void stopWithDimensionsUnknownKeyAndClamping() throws Exception {
        MPulse mpulse = initialize();
        String updated = mpulse.startTimer("Checkout");
        String kept = mpulse.startTimer("Checkout");
        mpulse.setDimension("Plan", "gold");
        // Passing true is expected to give this record the dimension set after the timer started.
        // The timer stopped next, without that flag, carries "" in the same slot.
        mpulse.stopTimer(updated, true);
        mpulse.stopTimer(kept);
        // A key that startTimer never returned is expected to produce no record, so the test
        // expects three records and not four.
        mpulse.stopTimer("Checkout-unknown");
        mpulse.sendTimer("Checkout", Long.MAX_VALUE);
        sendMarker();

        List<ClientBeaconRecord> timers = timers();
        assertEquals(3, timers.size());
        assertEquals("gold", timers.get(0).custom_dimensions.get(3));
        assertEquals("", timers.get(1).custom_dimensions.get(3));
        // Long.MAX_VALUE is expected to be clamped to Integer.MAX_VALUE (2147483647) in the
        // record's timer_value.
        assertEquals(Integer.MAX_VALUE, (int) timers.get(2).api_custom_timer_data.timer_value);
    }
}

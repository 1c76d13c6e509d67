/*
 * Checks that shutdown delivers beacons that are still pending and that the SDK can be initialized
 * again afterwards, with the second launch reported as not a first install.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.akamai.mpulse.android.MPulse;

import org.junit.Test;

public class ShutdownTest extends SdkTestBase {

    @Test
    public void pendingBeaconsGoOutAndTheLibraryStartsAgain() throws Exception {
        MPulse mpulse = initialize();
        mpulse.sendMetric("Purchases", 4);
        mpulse.sendTimer("Checkout", 80);

        // The counts below are read without waiting, so this no-argument shutdown is expected to
        // have sent the metric, the timer and the launch record before it returns.
        MPulse.shutdown();

        assertEquals(1, records(r -> r.api_custom_metric_data != null).size());
        assertEquals(1, records(r -> r.api_custom_timer_data != null).size());
        assertEquals(1, records(r -> r.app_launch_data != null).size());

        initialize().sendMetric("Purchases", 5);
        awaitRecord(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 5);
        // Index 1 is the launch record from the re-initialization, and it must not be flagged as a
        // first install.
        assertFalse(records(r -> r.app_launch_data != null).get(1).app_launch_data.is_first_install);
    }
}

/*
 * Checks custom dimensions: setting by name, resetting one or all, what a metric record carries,
 * and names set before the config arrives being kept and then applied.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import org.junit.Test;

public class DimensionTest extends SdkTestBase {

    @Test
    public void setResetAndGetDimensions() throws Exception {
        MPulse mpulse = initialize();
        mpulse.setDimension("Plan", "gold");
        // "Unknown" is not one of the config's dimensions; "Plan" occupies slot 3.
        mpulse.setDimension("Unknown", "x");
        assertEquals("gold", mpulse.getDimensions()[3]);
        // The metric is sent while Plan is "gold"; its record still carries "gold" at index 3
        // after the later resets, so values are taken at send time.
        mpulse.sendMetric("Purchases", 1);
        mpulse.resetDimension("Plan");
        assertNull(mpulse.getDimensions()[3]);
        mpulse.setDimension("Plan", "silver");
        mpulse.resetAllDimensions();
        // After resetting all, the array holds 10 nulls, matching the 10 entries the record
        // carries.
        assertArrayEquals(new String[10], mpulse.getDimensions());

        ClientBeaconRecord record = awaitRecord(r -> r.api_custom_metric_data != null);
        assertEquals("gold", record.custom_dimensions.get(3));
        assertEquals(10, record.custom_dimensions.size());
    }

    @Test
    public void dimensionsSetBeforeTheConfigAreApplied() throws Exception {
        MPulse mpulse = MPulse.sharedInstance();
        mpulse.setDimension("Plan", "early");
        mpulse.setDimension("Unknown", "dropped");
        // Before the config arrives both names are deferred, even the unknown one; after
        // initialize only Plan is applied and the deferred list is empty.
        assertEquals(2, mpulse.getDeferredDimensions().size());

        initialize();

        assertEquals("early", mpulse.getDimensions()[3]);
        assertTrue(mpulse.getDeferredDimensions().isEmpty());
    }
}

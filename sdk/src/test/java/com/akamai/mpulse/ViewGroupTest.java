/*
 * Checks that view group and A/B test values set on the SDK are stamped on records sent while they
 * are set. After the values are reset, the getters return "" and later records leave both fields
 * null.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import java.util.List;

import org.junit.Test;

public class ViewGroupTest extends SdkTestBase {

    @Test
    public void viewGroupAndAbTestAreCarriedOnRecords() throws Exception {
        MPulse mpulse = initialize();
        mpulse.setViewGroup("Home");
        mpulse.setABTest("B");
        mpulse.sendMetric("Purchases", 1);
        // The first metric's record is expected to keep "Home" and "B" despite this reset, so the
        // values are taken as they stood when sendMetric was called.
        mpulse.resetViewGroup();
        mpulse.resetABTest();
        mpulse.sendMetric("Purchases", 2);
        sendMarker();

        assertEquals("", mpulse.getViewGroup());
        assertEquals("", mpulse.getABTest());
        List<ClientBeaconRecord> metrics = records(r -> r.api_custom_metric_data != null);
        assertEquals("Home", metrics.get(0).page_group);
        assertEquals("B", metrics.get(0).ab_test);
        assertNull(metrics.get(1).page_group);
        assertNull(metrics.get(1).ab_test);
    }
}

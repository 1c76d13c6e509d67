package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.akamai.mpulse.android.MPulse;

import org.junit.Test;

public class ViewGroupTest extends SdkTestBase {

    @Test
    public void viewGroupAndAbTestAreCarriedOnRecords() throws Exception {
        MPulse mpulse = initialize();
        mpulse.setViewGroup("Home");
        mpulse.setABTest("B");
        mpulse.sendMetric("Purchases", 1);
        mpulse.resetViewGroup();
        mpulse.resetABTest();
        mpulse.sendMetric("Purchases", 2);
        sendMarker();

        assertEquals("", mpulse.getViewGroup());
        assertEquals("", mpulse.getABTest());
        assertEquals("Home", records(r -> r.api_custom_metric_data != null).get(0).page_group);
        assertEquals("B", records(r -> r.api_custom_metric_data != null).get(0).ab_test);
        assertNull(records(r -> r.api_custom_metric_data != null).get(1).page_group);
        assertNull(records(r -> r.api_custom_metric_data != null).get(1).ab_test);
    }
}

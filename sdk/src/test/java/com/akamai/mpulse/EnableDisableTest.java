package com.akamai.mpulse;

import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;

import org.junit.Test;

public class EnableDisableTest extends SdkTestBase {

    @Test
    public void disabledBeaconsWaitUntilEnabled() throws Exception {
        server.setMaxAge(1);
        MPulse mpulse = initialize();
        awaitRecord(r -> r.app_launch_data != null);
        mpulse.disable();
        mpulse.sendMetric("Purchases", 5);
        Thread.sleep(2500);
        assertTrue(records(r -> r.api_custom_metric_data != null).isEmpty());

        mpulse.enable();
        awaitRecord(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 5);
    }
}

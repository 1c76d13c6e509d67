package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import org.junit.Test;

public class BatchSendingTest extends SdkTestBase {

    @Test
    public void metricReachesTheServerWithItsConfigIndex() throws Exception {
        MPulse mpulse = initialize();
        mpulse.sendMetric("Purchases", 7);

        ClientBeaconRecord record = awaitRecord(r -> r.api_custom_metric_data != null);
        assertEquals(2, (int) record.api_custom_metric_data.metric_index);
        assertEquals(7, (int) record.api_custom_metric_data.metric_value);
    }
}

/*
 * Covers the batch path from the SDK to the server: a metric sent by name, pausing and resuming
 * batch sending, the device and session fields in each batch header, and retries of rejected
 * batches. Each test initializes through the shared base and then reads what the server received.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.beacons.MPApiCustomMetricBeacon;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.session.MPSession;

import org.junit.Test;

public class BatchSendingTest extends SdkTestBase {

    @Test
    public void metricReachesTheServerWithItsConfigIndex() throws Exception {
        MPulse mpulse = initialize();
        mpulse.sendMetric("Purchases", 7);

        ClientBeaconRecord record = awaitRecord(r -> r.api_custom_metric_data != null);
        // "Purchases" is sent as metric index 2, so the record carries an index rather than the
        // metric's name.
        assertEquals(2, (int) record.api_custom_metric_data.metric_index);
        assertEquals(7, (int) record.api_custom_metric_data.metric_value);
        // A beacon built with index -1 fails validate().
        assertFalse(new MPApiCustomMetricBeacon(-1, 5).validate());
    }

    @Test
    public void batchSendingResumesWhenEnabledAgain() throws Exception {
        MPulse mpulse = initialize();
        awaitRecord(r -> r.app_launch_data != null);
        MPBeaconCollector.sharedInstance().setDisableBatchSending(true);
        // Sending stays disabled for 1.5 s before it is switched back on; the metric sent
        // afterwards must still arrive.
        Thread.sleep(1500);
        MPBeaconCollector.sharedInstance().setDisableBatchSending(false);
        mpulse.sendMetric("Purchases", 7);

        awaitRecord(r -> r.api_custom_metric_data != null);
    }

    @Test
    public void batchCarriesDeviceAndSession() throws Exception {
        initialize();
        awaitRecord(r -> r.app_launch_data != null);

        ClientBeaconBatch batch = server.batches().get(0);
        // Same version string that the config query carries as v=21.40.2.
        assertEquals("21.40.2", batch.boomerang_version);
        assertEquals(API_KEY, batch.api_key);
        assertEquals(Build.MANUFACTURER, batch.manufacturer);
        assertEquals("Android " + Build.VERSION.RELEASE, batch.os);
        assertEquals("Mobile", batch.type);
        assertEquals("WiFi", batch.connection_type);
        assertEquals(MPSession.sharedInstance().getID(), batch.session.id);
    }

    @Test
    public void rejectedBatchIsRetriedFiveTimesThenDropped() throws Exception {
        server.setBatchStatus(500);
        initialize();

        // Every batch is answered with 500, so requests climb to five; the extra 1.5 s wait
        // confirms no sixth attempt follows.
        await(() -> server.batchRequests() == 5);
        Thread.sleep(1500);
        assertEquals(5, server.batchRequests());
    }
}

/*
 * Checks that a metric sent while the SDK is disabled is neither queued nor sent, and reaches the
 * server after enable() and a config refresh. A drop listener on the collector tells the test when
 * the disabled phase has been worked through.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.beacons.MPAppInactiveBeacon;
import com.akamai.mpulse.core.beacons.MPApiCustomMetricBeacon;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorDropEventObject;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventListener;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventObject;
import com.akamai.mpulse.core.config.MPConfig;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EnableDisableTest extends SdkTestBase {

    @Test
    public void disabledBeaconsWaitUntilEnabled() throws Exception {
        MPulse mpulse = initialize();
        CountDownLatch dropped = new CountDownLatch(1);
        // The listener's only job is to count down the latch when a beacon is dropped.
        MPBeaconCollector.sharedInstance().addEventListener(new MPBeaconCollectorEventListener() {
            public void beaconAdded(MPBeaconCollectorEventObject event) {
            }

            public void beaconDropped(MPBeaconCollectorDropEventObject event) {
                dropped.countDown();
            }
        });
        mpulse.disable();
        mpulse.sendMetric("Purchases", 5);
        // A beacon that cannot wait is dropped at once; once it is, the metric has been handled.
        MPAppInactiveBeacon probe = new MPAppInactiveBeacon();
        probe.setDeferable(false);
        MPBeaconCollector.sharedInstance().addBeacon(probe);
        assertTrue(dropped.await(15, TimeUnit.SECONDS));
        // The disabled metric is neither in the collector's list nor among the server's records.
        assertTrue(MPBeaconCollector.sharedInstance().getBeacons().stream().noneMatch(b -> b instanceof MPApiCustomMetricBeacon));
        assertTrue(records(r -> r.api_custom_metric_data != null).isEmpty());

        mpulse.enable();
        // The refresh after enable() is what the test relies on before waiting for the metric with
        // value 5.
        MPConfig.sharedInstance().refresh();
        awaitRecord(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 5);
    }
}

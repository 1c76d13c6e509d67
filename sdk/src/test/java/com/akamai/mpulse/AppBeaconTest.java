/*
 * Checks two kinds of app beacon against the test server. An inactive beacon makes the queued
 * batch go out, and error beacons are checked field by field for source, via and their other
 * fields once decoded. Both tests start from initialize() and read back decoded records, chosen by
 * predicates on which data field is set.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.beacons.MPAppErrorBeacon;
import com.akamai.mpulse.android.beacons.MPAppInactiveBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorSource;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorVia;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord.AppErrorSourceType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord.AppErrorViaType;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

import org.junit.Test;

import java.util.List;

public class AppBeaconTest extends SdkTestBase {

    @Test
    public void inactiveBeaconFlushesTheBatch() throws Exception {
        // With a 60 interval the periodic send should not deliver the metric during the test, so
        // its arrival after the first sendBeacon call is credited to the inactive beacon.
        server.config().put("beacon_interval", 60);
        MPulse mpulse = initialize();
        awaitRecord(r -> r.app_launch_data != null);
        mpulse.setDimension("Plan", "gold");
        mpulse.sendMetric("Purchases", 1);
        // Waits until the metric beacon sits in the collector, so the inactive beacon is sent
        // while the metric is still queued and not yet out.
        await(() -> MPBeaconCollector.sharedInstance().getBeacons().size() == 1);

        MPAppInactiveBeacon.sendBeacon();
        awaitRecord(r -> r.api_custom_metric_data != null);
        MPAppInactiveBeacon.sendBeacon();

        // Plan was set before any inactive beacon, yet the inactive record is expected to carry no
        // custom dimensions.
        ClientBeaconRecord inactive = awaitRecord(r -> r.beacon_type == ClientBeaconBatch.BeaconType.APP_INACTIVE);
        assertEquals(0, inactive.custom_dimensions.size());
    }

    @Test
    public void errorBeaconsCarryTheirSourceAndVia() throws Exception {
        initialize();
        // First error: count 1, code 0, null type; expected back as source APP, via APP, type
        // "Error" and a null count.
        MPAppErrorBeacon.sendBeacon(1, 0, "Failed", "onClick", "Main.java", 42, 0, "Main", null, null, null,
                BeaconErrorSource.APP, BeaconErrorVia.APP);
        // Second error: count 3, code 7, empty message and type "Timeout"; expected back as count
        // 3, code 7 and a null message.
        MPAppErrorBeacon.sendBeacon(3, 7, "", null, null, 0, 0, null, "stack", "Timeout", null,
                BeaconErrorSource.BOOMERANG, BeaconErrorVia.TIMEOUT);
        sendMarker();

        List<ClientBeaconRecord> errors = records(r -> r.app_error_data != null);
        assertEquals(2, errors.size());
        assertEquals(AppErrorSourceType.SOURCE_APP, errors.get(0).app_error_data.source);
        assertEquals(AppErrorViaType.VIA_APP, errors.get(0).app_error_data.via);
        assertEquals("Failed", errors.get(0).app_error_data.message);
        assertEquals("Error", errors.get(0).app_error_data.type);
        assertEquals(42, (int) errors.get(0).app_error_data.lineNumber);
        // A count of 1 comes back null, while the count of 3 in the second error comes back as 3.
        assertNull(errors.get(0).app_error_data.count);
        assertEquals(AppErrorSourceType.SOURCE_BOOMERANG, errors.get(1).app_error_data.source);
        assertEquals(AppErrorViaType.VIA_TIMEOUT, errors.get(1).app_error_data.via);
        assertEquals(3, (int) errors.get(1).app_error_data.count);
        assertEquals(7, (int) errors.get(1).app_error_data.code);
        assertNull(errors.get(1).app_error_data.message);
    }
}

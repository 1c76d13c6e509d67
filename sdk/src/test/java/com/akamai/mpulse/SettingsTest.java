/*
 * Checks that MPulseSettings take effect both when passed to initialization and when applied later
 * through updateSettings. The first test reads the settings back from the SDK, from MPConfig and
 * from the first custom-metric record. The second installs two blacklist filters and expects only
 * the request that neither filter matches to reach the server.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigPageParams.NetworkRequestFilterOptions;
import com.akamai.mpulse.core.config.MPulseSettings;
import com.akamai.mpulse.core.config.MPulseSettings.ActionCollectionBehavior;
import com.akamai.mpulse.core.filter.MPFilter;
import com.akamai.mpulse.core.filter.MPFilterResult;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class SettingsTest extends SdkTestBase {

    private static MPFilter urlEndsWith(String suffix) {
        return beacon -> {
            MPFilterResult result = new MPFilterResult();
            result.setMatched(beacon instanceof MPApiNetworkRequestBeacon && ((MPApiNetworkRequestBeacon) beacon).getUrl().endsWith(suffix));
            return result;
        };
    }

    @Test
    public void settingsAppliedAtInitialization() throws Exception {
        MPulseSettings settings = new MPulseSettings();
        settings.setViewGroup("Home");
        settings.setABTest("A");
        settings.setCustomDimension("Plan", "gold");
        settings.setActionTimeout(500);
        settings.setStripQueryString(true);
        // The last assertion expects MATCH to still hold in the config after the served config has
        // been handled, so a setting given at initialization is not replaced by the served one.
        settings.setNetworkRequestFilterOptions(NetworkRequestFilterOptions.MATCH);

        MPulse mpulse = initialize(settings);
        mpulse.sendMetric("Purchases", 1);

        ClientBeaconRecord record = awaitRecord(r -> r.api_custom_metric_data != null);
        assertEquals("Home", record.page_group);
        assertEquals("A", record.ab_test);
        // The "Plan" value is expected at index 3 of custom_dimensions, the same slot TimerTest
        // reads after setDimension("Plan", ...).
        assertEquals("gold", record.custom_dimensions.get(3));
        assertEquals(500, mpulse.getActionTimeout());
        assertEquals(true, MPConfig.sharedInstance().stripQueryString());
        assertEquals(NetworkRequestFilterOptions.MATCH, MPConfig.sharedInstance().getConfig().getNetworkRequestFilterOptions());
    }

    @Test
    public void updateSettingsWithUnnamedFilters() throws Exception {
        MPulse mpulse = initialize();
        MPulseSettings settings = new MPulseSettings();
        // The map keys are the only names these filters have; each of the two filters drops
        // exactly one of the three requests reported below.
        HashMap<String, MPFilter> blacklist = new HashMap<>();
        blacklist.put("first", urlEndsWith("/one"));
        blacklist.put("second", urlEndsWith("/two"));
        settings.setBlacklistFilters(blacklist);
        // The test expects an empty whitelist to block nothing, so the blacklist alone decides
        // which requests are kept.
        settings.setWhitelistFilters(new HashMap<>());
        settings.setActionCollectionBehavior(ActionCollectionBehavior.WAIT);
        settings.setActionMaxResources(10);

        mpulse.updateSettings(settings);
        reportRequest("http://127.0.0.1/one", 200, null, null);
        reportRequest("http://127.0.0.1/two", 200, null, null);
        reportRequest("http://127.0.0.1/three", 200, null, null);
        // The marker makes sure all three request beacons have been handled, so a missing record
        // means it was filtered out rather than still queued.
        sendMarker();

        assertEquals(ActionCollectionBehavior.WAIT, mpulse.getActionCollectionBehavior());
        assertEquals(10, mpulse.getActionMaxResources());
        List<ClientBeaconRecord> requests = networkRecords();
        // "/one" and "/two" each match a blacklist filter and are dropped, which leaves "/three"
        // as the only network record.
        assertEquals(1, requests.size());
        assertEquals("http://127.0.0.1/three", requests.get(0).api_network_request_data.url);
    }
}

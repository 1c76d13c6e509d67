/*
 * Checks config handling: refresh timing driven by the max-age the server returns, the session id
 * added to later queries, and the parsing rules of MPConfig for empty, incomplete and full
 * responses and for Cache-Control headers.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.session.MPSession;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ConfigTest extends SdkTestBase {

    @Test
    public void refreshFollowsMaxAgeAndSendsTheSessionId() throws Exception {
        // A max-age of 1 makes refreshes come about every second, so two queries arrive within the
        // await.
        server.setMaxAge(1);
        initialize();

        await(() -> server.configQueries().size() >= 2);
        // The first query carries no session id; the second ends with "&si=" plus the session's
        // ID.
        assertFalse(server.configQueries().get(0).contains("&si="));
        assertTrue(server.configQueries().get(1).endsWith("&si=" + MPSession.sharedInstance().getID()));

        // A config missing a required field does not end the refreshes.
        synchronized (server.config()) {
            // Edited under the config object's lock, since refreshes keep being answered from the
            // same object while the test changes it.
            server.config().remove("RT");
        }
        int seen = server.configQueries().size();
        await(() -> server.configQueries().size() >= seen + 2);
    }

    @Test
    public void configParsingRules() throws Exception {
        MPConfig config = MPConfig.sharedInstance();
        // An empty response leaves beacons disabled and getConfig() null.
        config.initWithResponse("");
        assertFalse(config.beaconsEnabled());
        assertNull(config.getConfig());

        JSONObject json = new JSONObject(server.config().toString());
        json.remove("beacon_url");
        config.initWithResponse(json.toString());
        assertFalse(config.beaconsEnabled());

        // With beacon_url back and beacon_interval 0, beacons turn on and the interval reads 60.0,
        // not 0.
        json.put("beacon_url", "//127.0.0.1/beacon/").put("beacon_interval", 0).put("session_id", "s");
        config.initWithResponse(json.toString());
        assertTrue(config.beaconsEnabled());
        assertEquals(60.0, config.getBeaconInterval(), 0);

        // "no-cache, max-age=120" yields 120; a lowercase header name or a header without max-age
        // yields 0.
        assertEquals(120, MPConfig.getRefreshIntervalFromHeaders(Map.of("Cache-Control", List.of("no-cache, max-age=120"))));
        assertEquals(0, MPConfig.getRefreshIntervalFromHeaders(Map.of("cache-control", List.of("max-age=120"))));
        assertEquals(0, MPConfig.getRefreshIntervalFromHeaders(Map.of("Cache-Control", List.of("no-store"))));
    }
}

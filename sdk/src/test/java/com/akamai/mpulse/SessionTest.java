/*
 * Checks that a session keeps its id, start time and network-request totals across config
 * refreshes, and that it loses those totals once it expires. A one-second Cache-Control max-age
 * lets the served config go stale quickly. sessionAfterRefreshes waits for three further config
 * queries and then reads the session of the last batch.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;

import com.akamai.mpulse.core.collection.ClientBeaconBatch;

import org.junit.Test;

import java.util.List;

public class SessionTest extends SdkTestBase {

    /**
     * Counting the queries first means only refreshes made after this point count toward the
     * three; the marker then brings in a batch carrying the session as it stands.
     */
    private ClientBeaconBatch.SessionInfo sessionAfterRefreshes() throws Exception {
        int queries = server.configQueries().size();
        await(() -> server.configQueries().size() >= queries + 3);
        sendMarker();
        List<ClientBeaconBatch> batches = server.batches();
        return batches.get(batches.size() - 1).session;
    }

    @Test
    public void sessionKeepsItsTotalsAcrossRefreshes() throws Exception {
        server.setMaxAge(1);
        initialize();
        reportRequest("http://127.0.0.1/api/items", 200, null, null);
        sendMarker();
        ClientBeaconBatch.SessionInfo before = server.batches().get(server.batches().size() - 1).session;

        ClientBeaconBatch.SessionInfo after = sessionAfterRefreshes();

        assertEquals(1, (int) after.network_request_count_total);
        // 30 is the mDuration that reportRequest sets on its single request.
        assertEquals(30, (long) after.network_request_duration_total);
        assertEquals(before.id, after.id);
        assertEquals(before.start_time, after.start_time);
    }

    @Test
    public void sessionExpiresAfterSessionExpSeconds() throws Exception {
        server.config().getJSONObject("RT").put("session_exp", 1);
        server.setMaxAge(1);
        initialize();
        reportRequest("http://127.0.0.1/api/items", 200, null, null);

        // With session_exp at one second and a wait for three refreshes of a one-second config,
        // the request made before them is expected to be gone from the session's count.
        assertEquals(0, (int) sessionAfterRefreshes().network_request_count_total);
    }
}

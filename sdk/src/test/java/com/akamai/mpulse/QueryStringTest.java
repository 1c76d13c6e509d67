package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;

import com.akamai.mpulse.core.config.MPConfig;

import org.junit.Test;

import java.util.List;

public class QueryStringTest extends SdkTestBase {

    @Test
    public void queryStringIsStrippedWhileConfiguredSo() throws Exception {
        server.config().put("strip_query_string", true);
        initialize();
        reportRequest("http://127.0.0.1/api/items?user=alice", 200, null, null);
        reportRequest("http://127.0.0.1/api/items?user=alice smith", 200, null, null);
        // This switch affects only later requests, because reportRequest has already waited until
        // each earlier beacon was collected.
        MPConfig.sharedInstance().setStripQueryString(false);
        reportRequest("http://127.0.0.1/api/items?user=bob", 200, null, null);
        sendMarker();

        assertEquals(List.of("http://127.0.0.1/api/items?qs-redacted#", "http://127.0.0.1/api/items?qs-redacted#",
                "http://127.0.0.1/api/items?user=bob"), requestUrls());
    }
}

/*
 * Checks which reported requests become network records and which page group each gets. The cases
 * cover the monitoring mode (all, filtered, none), page groups from the server config including an
 * ignore rule, user black, white and view-group filters, and the conversion of wildcard patterns
 * into regular expressions.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.filter.MPFilterManager;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class NetworkFilterTest extends SdkTestBase {

    /**
     * Returns the first record whose URL equals the argument exactly; get(0) throws if no such
     * record exists.
     */
    private ClientBeaconRecord request(String url) {
        return records(r -> r.api_network_request_data != null && r.api_network_request_data.url.equals(url)).get(0);
    }

    @Test
    public void monitoringAllMatchAndNone() throws Exception {
        MPulse mpulse = initialize();
        reportRequest("http://127.0.0.1/api/all", 200, null, null);
        reportRequest("http://127.0.0.1/other/all", 200, null, null);
        // In filtered mode "/api/match" passes and "/other/match" does not.
        mpulse.enableFilteredNetworkMonitoring();
        reportRequest("http://127.0.0.1/api/match", 200, null, null);
        reportRequest("http://127.0.0.1/other/match", 200, null, null);
        // With monitoring off "/api/none" is dropped; once full monitoring is back on,
        // "/api/again" passes.
        mpulse.disableNetworkMonitoring();
        reportRequest("http://127.0.0.1/api/none", 200, null, null);
        mpulse.enableNetworkMonitoring();
        reportRequest("http://127.0.0.1/api/again", 200, null, null);
        sendMarker();

        assertEquals(List.of("http://127.0.0.1/api/all", "http://127.0.0.1/other/all", "http://127.0.0.1/api/match",
                "http://127.0.0.1/api/again"), requestUrls());
        // The record for "/api/all" carries page group "all".
        assertEquals("all", request("http://127.0.0.1/api/all").page_group);
    }

    @Test
    public void pageGroupTypesAndIgnore() throws Exception {
        JSONArray groups = new JSONArray()
                .put(new JSONObject().put("type", "URLSubstringEndOfText").put("parameter1", "http://127.0.0.1/shop/").put("name", "Shop").put("index", 1))
                .put(new JSONObject().put("type", "URLSubstringTrailingText").put("parameter1", "http://127.0.0.1/item/")
                        .put("parameter2", ".json").put("name", "Item").put("index", 2))
                .put(new JSONObject().put("type", "Regexp").put("parameter1", ".*/health").put("parameter2", "health")
                        .put("ignore", true).put("name", "Health").put("index", 3));
        // The groups go into the served config before initialize, so the first config fetched
        // already has them.
        server.config().getJSONObject("PageParams").put("pageGroups", groups);
        initialize();
        reportRequest("http://127.0.0.1/shop/shoes", 200, null, null);
        reportRequest("http://127.0.0.1/item/42.json", 200, null, null);
        // "/health" matches the Regexp group marked ignore, so no record is sent for it.
        reportRequest("http://127.0.0.1/health", 200, null, null);
        sendMarker();

        assertEquals(List.of("http://127.0.0.1/shop/shoes", "http://127.0.0.1/item/42.json"), requestUrls());
        // EndOfText with prefix ".../shop/" gives "shoes"; TrailingText with ".../item/" and
        // ".json" gives "42".
        assertEquals("shoes", request("http://127.0.0.1/shop/shoes").page_group);
        assertEquals("42", request("http://127.0.0.1/item/42.json").page_group);
    }

    @Test
    public void userListsAndViewGroupFilters() throws Exception {
        MPulse mpulse = initialize();
        // Both black-listed URLs are dropped, and "/cart/1" passes with the view group's name
        // "Cart".
        mpulse.addUrlBlackListFilter(".*/secret.*");
        mpulse.addUrlBlackListFilter(".*/private.*");
        mpulse.addViewGroupFilter(".*/cart.*", "CartFilter", "Cart");
        reportRequest("http://127.0.0.1/secret", 200, null, null);
        reportRequest("http://127.0.0.1/private", 200, null, null);
        reportRequest("http://127.0.0.1/cart/1", 200, null, null);
        // Once the black list is cleared, "/secret/again" passes.
        mpulse.clearBlackListFilters();
        reportRequest("http://127.0.0.1/secret/again", 200, null, null);
        mpulse.enableFilteredNetworkMonitoring();
        // In filtered mode the white-listed "/allowed" passes with group "Allowed" and
        // "/elsewhere" is dropped; after the white list is cleared, the second "/allowed" is
        // dropped too.
        mpulse.addUrlWhiteListFilter(".*/allowed", "Allowed");
        reportRequest("http://127.0.0.1/allowed", 200, null, null);
        reportRequest("http://127.0.0.1/elsewhere", 200, null, null);
        mpulse.clearWhiteListFilters();
        reportRequest("http://127.0.0.1/allowed", 200, null, null);
        sendMarker();

        assertEquals(List.of("http://127.0.0.1/cart/1", "http://127.0.0.1/secret/again", "http://127.0.0.1/allowed"), requestUrls());
        assertEquals("Cart", request("http://127.0.0.1/cart/1").page_group);
        assertEquals("Allowed", request("http://127.0.0.1/allowed").page_group);
    }

    @Test
    public void patternsBecomeAnchoredRegularExpressions() {
        String regex = MPFilterManager.pattern2RegEx("http://*.example.com/a+b?");
        // "*" becomes ".*?"; ":", "/", ".", "+" and "?" are escaped; the whole is anchored with
        // "^" and "$".
        assertEquals("^http\\:\\/\\/.*?\\.example\\.com\\/a\\+b\\?$", regex);
        assertTrue("http://www.example.com/a+b?".matches(regex));
        // Only escaping and the "*" conversion are done, with no anchors.
        assertEquals("a\\.b.*?", MPFilterManager.pattern2RegExSpecialCharsOnly("a.b*"));
    }
}

/*
 * Checks the three ways in: the host path, which fetches config, sends an install launch and
 * stores its flag; an unknown API key, which leaves beacons off; and the core entry point. The
 * config query's parameters tell the paths apart.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.MPNotificationCenter;
import com.akamai.mpulse.core.MPulseBase;
import com.akamai.mpulse.core.MPulseInternal;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.config.MPConfig;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class InitializeTest extends SdkTestBase {

    @Test
    public void hostPathFetchesConfigAndSendsAppLaunch() throws Exception {
        MPulse mpulse = buildThroughHost();

        assertNotNull(mpulse);
        ClientBeaconRecord launch = awaitRecord(r -> r.app_launch_data != null);
        // A launch on a fresh install is flagged as first install.
        assertTrue(launch.app_launch_data.is_first_install);
        // The first config query starts with key, then v=21.40.2, then l=android.
        assertTrue(server.configQueries().get(0).startsWith("key=" + API_KEY + "&v=21.40.2&l=android"));
        Properties properties = new Properties();
        // The install flag is persisted in MPulseData.properties in the app's files directory as
        // "true".
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "MPulseData.properties"))) {
            properties.load(in);
        }
        assertEquals("true", properties.getProperty("mpulse-install-beacon-sent"));
    }

    @Test
    public void unknownKeyLeavesBeaconsOff() throws Exception {
        CountDownLatch fetched = new CountDownLatch(1);
        // Fetch completion is awaited through the notification, since with an unknown key there is
        // no record to wait for.
        MPNotificationCenter.defaultCenter().addObserver(note -> fetched.countDown(), MPConfig.CONFIG_GET_REQUEST_COMPLETE);

        MPulse.initializeWithAPIKey("UNKNOWN", new URL(server.configUrl()), app);

        assertTrue(fetched.await(15, TimeUnit.SECONDS));
        assertFalse(MPConfig.sharedInstance().beaconsEnabled());
        assertNull(MPConfig.sharedInstance().getConfig());
    }

    @Test
    public void coreEntryPointCreatesItsInstance() throws Exception {
        MPulseBase mpulse = MPulseInternal.initializeWithAPIKey(API_KEY, new URL(server.configUrl()));

        assertNotNull(mpulse);
        await(() -> MPConfig.sharedInstance().beaconsEnabled());
        // The core entry point identifies itself with l=java instead of l=android.
        assertTrue(server.configQueries().get(0).contains("&l=java"));
    }
}

package com.akamai.mpulse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.akamai.android.AkaOptions;
import com.akamai.android.components.ComponentContainer;
import com.akamai.android.sdk.AkaCommon;
import com.akamai.android.sdk.net.AkaUrlStat;
import com.akamai.android.sdk.net.AkaUrlStatCollector;
import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.MPulseRegistrar;
import com.akamai.mpulse.android.demographics.MPDemographics;
import com.akamai.mpulse.core.MPulseMetricTimerOptions;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPulseSettings;
import com.akamai.mpulse.core.session.MPSession;
import com.akamai.mpulse.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Starts the stand-in server and a Wi-Fi connected device; shuts the SDK down after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String API_KEY = "TEST-KEY";

    protected StandInServer server;
    private int markers = 1000;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(Collections.singleton(API_KEY));
        app = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        MPDemographics.setContext(app);
    }

    @After
    public void stopAll() {
        MPulse.shutdown(0);
        server.stop();
    }

    /** Connects the device to a network of the given type, the only one connected. */
    protected void setNetwork(int type, String subtypeName) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int other : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(other == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    other, 0, true, other == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
            shadowOf(cm).setNetworkInfo(other, info);
        }
    }

    /** The host's part: its options and a container holding the app context build the registrar's component. */
    protected MPulse buildThroughHost() {
        Map<String, String> values = new HashMap<>();
        values.put("com_akamai_mpulse_license_key", API_KEY);
        values.put("com_akamai_mpulse_server_url", server.configUrl());
        ComponentContainer container = new ComponentContainer()
                .put(Context.class, app)
                .put(AkaOptions.class, new AkaOptions(values));
        return (MPulse) container.build(new MPulseRegistrar().getComponent());
    }

    /** Initializes against the stand-in server and waits until the config has been handled. */
    protected MPulse initialize() throws Exception {
        return initialize(null);
    }

    protected MPulse initialize(MPulseSettings settings) throws Exception {
        MPulse mpulse = MPulse.initializeWithAPIKey(API_KEY, new URL(server.configUrl()), app, settings);
        // The session starts once the config has been handled, deferred dimensions included.
        await(() -> MPConfig.sharedInstance().getConfig() != null && MPSession.sharedInstance().isStarted());
        // The host signals its initialization, which registers the network-request listener.
        AkaCommon.initializationComplete(true);
        return mpulse;
    }

    /** Reports the start of a URL request on a new connection, as the host does. */
    protected static AkaUrlStat startRequest(String url) throws Exception {
        AkaUrlStat stat = new AkaUrlStat();
        stat.mUrl = new URL(url);
        stat.mConnection = new Object();
        stat.mTimeStamp = new Date();
        AkaUrlStatCollector.getInstance().reportStart(stat.mConnection, stat);
        return stat;
    }

    /** Reports one URL request, start and end, as the host does, and waits until it is collected or dropped. */
    protected static void reportRequest(String url, int responseCode, String reasonPhrase, Exception exception) throws Exception {
        AkaUrlStat stat = startRequest(url);
        Object connection = stat.mConnection;
        stat.mResponseCode = responseCode;
        stat.mReasonPhrase = reasonPhrase;
        stat.mException = exception;
        stat.mDuration = 30;
        stat.mContentSize = 512;
        AkaUrlStatCollector.getInstance().reportEnd(connection, stat);
        await(() -> !MPBeaconCollector.sharedInstance().hasUnfinishedBeacon(connection));
    }

    /** Sends a metric and waits for it, so that every beacon queued before it has been handled. */
    protected void sendMarker() throws Exception {
        int value = ++markers;
        MPulse.sharedInstance().sendMetric("Purchases", value, direct());
        awaitRecord(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == value);
    }

    protected static MPulseMetricTimerOptions direct() {
        MPulseMetricTimerOptions options = new MPulseMetricTimerOptions();
        options.duringAction = MPulseMetricTimerOptions.DuringAction.SEND_DIRECT_BEACON;
        return options;
    }

    protected List<ClientBeaconRecord> records(Predicate<ClientBeaconRecord> test) {
        List<ClientBeaconRecord> found = new ArrayList<>();
        for (ClientBeaconRecord record : server.records()) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    protected List<ClientBeaconRecord> networkRecords() {
        return records(r -> r.api_network_request_data != null);
    }

    protected List<String> requestUrls() {
        List<String> urls = new ArrayList<>();
        for (ClientBeaconRecord record : networkRecords()) {
            urls.add(record.api_network_request_data.url);
        }
        return urls;
    }

    /** Waits up to fifteen seconds for the server to hold a record that passes the test. */
    protected ClientBeaconRecord awaitRecord(Predicate<ClientBeaconRecord> test) throws Exception {
        ClientBeaconRecord[] found = new ClientBeaconRecord[1];
        await(() -> {
            for (ClientBeaconRecord record : server.records()) {
                if (test.test(record)) {
                    found[0] = record;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}

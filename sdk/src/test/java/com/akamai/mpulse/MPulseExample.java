package com.akamai.mpulse;

import com.akamai.android.sdk.AkaCommon;
import com.akamai.android.sdk.net.AkaUrlStat;
import com.akamai.android.sdk.net.AkaUrlStatCollector;
import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.beacons.MPAppErrorBeacon;
import com.akamai.mpulse.android.beacons.MPAppInactiveBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorSource;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorVia;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The example: does the host's part, then uses the SDK as an app would, against the stand-in
 * server, and prints every record the server decoded. Run it with
 * {@code mvn -B verify -Dtest=MPulseExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
public class MPulseExample extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // The host's part: options, the registrar's component built in a container, then the
        // signal that the host has initialized.
        MPulse mpulse = buildThroughHost();
        AkaCommon.initializationComplete(true);

        // The app's part.
        mpulse.setDimension("Plan", "gold");
        mpulse.setViewGroup("Home");
        mpulse.sendMetric("Purchases", 3);
        mpulse.sendTimer("Checkout", 250);
        String timerKey = mpulse.startTimer("Checkout");
        Thread.sleep(120);
        mpulse.stopTimer(timerKey);
        // Sent before the config arrived, the metric and timers wait for it; the action starts
        // once they are out, as a user's next step would, so that it does not take them in.
        await(() -> records(record -> record.api_custom_metric_data != null || record.api_custom_timer_data != null).size() == 3);

        mpulse.startAction("Browse");
        get(new URL(server.configUrl() + "?key=" + API_KEY));
        mpulse.stopAction();
        // The request's beacon is still being collected when stopAction runs, so the action ends
        // on its timeout once that is done; an app goes on running meanwhile.
        awaitRecord(record -> record.app_action_data != null);

        MPAppErrorBeacon.sendBeacon(1, 0, "Something failed", "onClick", "Main.java", 42, 0,
                "Main", null, "IllegalStateException", null, BeaconErrorSource.APP, BeaconErrorVia.APP);
        MPAppInactiveBeacon.sendBeacon();
        MPulse.shutdown();

        System.out.println("The server decoded " + server.records().size() + " records:");
        for (ClientBeaconRecord record : server.records()) {
            System.out.println("  " + record);
        }
    }

    /** A real GET, reported to the host's URL request listeners as the host would. */
    private static void get(URL url) throws Exception {
        AkaUrlStat stat = new AkaUrlStat();
        stat.mUrl = url;
        stat.mTimeStamp = new Date();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        stat.mConnection = connection;
        AkaUrlStatCollector.getInstance().reportStart(connection, stat);
        long size;
        try (InputStream in = connection.getInputStream()) {
            size = in.readAllBytes().length;
        }
        stat.mResponseCode = connection.getResponseCode();
        stat.mContentSize = size;
        stat.mDuration = (int) (System.currentTimeMillis() - stat.mTimeStamp.getTime());
        AkaUrlStatCollector.getInstance().reportEnd(connection, stat);
    }
}

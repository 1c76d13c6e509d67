/*
 * Exercises the action feature: most tests initialize the SDK, start an action, feed it metrics,
 * timers or network requests, and then inspect the client beacon records that come out. Assertions
 * check what is folded into an action's app_action_data and what is sent as separate records,
 * picking records by predicates on their fields. The last test builds an MPApiActionBeacon
 * straight from settings, with no SDK initialization.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.akamai.android.sdk.net.AkaUrlStat;
import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.core.MPulseMetricTimerOptions;
import com.akamai.mpulse.core.MPulseMetricTimerOptions.OnActionDuplicate;
import com.akamai.mpulse.core.beacons.MPApiActionBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigPageParams.NetworkRequestFilterOptions;
import com.akamai.mpulse.core.config.MPulseSettings;

import org.junit.Test;

public class ActionTest extends SdkTestBase {

    /**
     * Builds options whose only set field is the duplicate policy, so each later sendMetric call
     * differs only in how a repeated name inside the action is handled.
     */
    private static MPulseMetricTimerOptions onDuplicate(OnActionDuplicate duplicate) {
        MPulseMetricTimerOptions options = new MPulseMetricTimerOptions();
        options.onActionDuplicate = duplicate;
        return options;
    }

    @Test
    public void actionFoldsTimersMetricsAndRequests() throws Exception {
        MPulse mpulse = initialize();
        // The black-list pattern matches the /secret request, so only the /api/items request is
        // expected among the action's network requests.
        mpulse.addUrlBlackListFilter(".*/secret");
        mpulse.startAction("Browse");
        mpulse.sendMetric("Purchases", 3);
        mpulse.sendTimer("Checkout", 250);
        reportRequest("http://127.0.0.1/api/items", 200, null, null);
        reportRequest("http://127.0.0.1/secret", 200, null, null);
        mpulse.stopAction();

        ClientBeaconRecord action = awaitRecord(r -> r.app_action_data != null);
        assertEquals("Browse", action.app_action_data.action_name);
        assertEquals(BeaconType.APP_ACTION, BeaconType.getTypeForNumber(action.beacon_type.getValue()));
        assertEquals(3, (int) action.app_action_data.api_custom_metric_data.get(0).metric_value);
        assertEquals(250, (int) action.app_action_data.api_custom_timer_data.get(0).timer_value);
        assertEquals(1, action.app_action_data.api_network_requests.size());
        // Metric value 3 must appear only inside the action, never as a standalone metric record.
        assertTrue(records(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 3).isEmpty());
    }

    @Test
    public void metricAndTimerOptionsDuringAnAction() throws Exception {
        MPulse mpulse = initialize();
        mpulse.startAction();
        mpulse.sendMetric("Purchases", 3);
        mpulse.sendMetric("Purchases", 4, onDuplicate(OnActionDuplicate.SUM));
        mpulse.sendMetric("Purchases", 5, onDuplicate(OnActionDuplicate.IGNORE));
        mpulse.sendMetric("Purchases", 6, onDuplicate(OnActionDuplicate.SEND_DIRECT_BEACON));
        mpulse.sendTimer("Checkout", 9, direct());
        // No stopAction: the beacons are collected off this thread, and the action ends on its
        // one-second timeout once they are in.

        ClientBeaconRecord action = awaitRecord(r -> r.app_action_data != null);
        // The first value 3 plus 4 under SUM gives 7, while IGNORE drops 5 and SEND_DIRECT_BEACON
        // keeps 6 out of the action.
        assertEquals(7, (int) action.app_action_data.api_custom_metric_data.get(0).metric_value);
        sendMarker();
        // Exactly one standalone record carries metric 6 and one carries timer 9, and none carries
        // the ignored 5.
        assertEquals(1, records(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 6).size());
        assertEquals(1, records(r -> r.api_custom_timer_data != null && r.api_custom_timer_data.timer_value == 9).size());
        assertTrue(records(r -> r.api_custom_metric_data != null && r.api_custom_metric_data.metric_value == 5).isEmpty());
    }

    @Test
    public void timedOutActionIsSentAndCancelledOneIsNot() throws Exception {
        MPulse mpulse = initialize();
        MPulseSettings cancelled = new MPulseSettings();
        // The cancelled action asks for NONE, and the assertion after cancelAction checks that the
        // shared config still reports ALL.
        cancelled.setNetworkRequestFilterOptions(NetworkRequestFilterOptions.NONE);
        mpulse.startAction(cancelled);
        mpulse.cancelAction();
        assertEquals(NetworkRequestFilterOptions.ALL, MPConfig.sharedInstance().getConfig().getNetworkRequestFilterOptions());
        MPulseSettings settings = new MPulseSettings();
        settings.setActionName("TimedOut");
        // No stopAction follows, so this action is expected to be sent once its 200 ms timeout
        // passes.
        settings.setActionTimeout(200);
        mpulse.startAction(settings);

        ClientBeaconRecord action = awaitRecord(r -> r.app_action_data != null);
        assertEquals("TimedOut", action.app_action_data.action_name);
        sendMarker();
        // Only one action record exists in total, so the cancelled action produced none.
        assertEquals(1, records(r -> r.app_action_data != null).size());
    }

    @Test
    public void newActionEndsOneWaitingForRequests() throws Exception {
        MPulse mpulse = initialize();
        AkaUrlStat stat = startRequest("http://127.0.0.1/api/slow");
        // Waits until the collector tracks the slow request as unfinished, so the Waiting action
        // starts with a request still open.
        await(() -> MPBeaconCollector.sharedInstance().hasUnfinishedBeacon(stat.mConnection));
        MPulseSettings settings = new MPulseSettings();
        settings.setActionName("Waiting");
        settings.setActionTimeout(200);
        mpulse.startAction(settings);
        mpulse.startAction("Next");

        ClientBeaconRecord action = awaitRecord(r -> r.app_action_data != null);
        assertEquals("Waiting", action.app_action_data.action_name);
        // Starting Next ends Waiting early, and its record is marked aborted instead of waiting
        // for the request.
        assertTrue(action.app_action_data.aborted);
    }

    @Test
    public void settingsCapTheRequestsOfAnActionBeforeInitialization() {
        MPulseSettings settings = new MPulseSettings();
        // With a cap of one resource, adding one finished and one unfinished request still leaves
        // a combined count of 1.
        settings.setActionMaxResources(1);
        MPApiActionBeacon action = new MPApiActionBeacon(settings);
        action.addNetworkBeacon(new ClientBeaconRecord.Builder());
        action.addUnfinishedRequests(new ClientBeaconRecord.Builder());

        assertEquals(1, action.getNetworkRequestBeacons().size() + action.getUnfinishedRequests().size());
    }
}

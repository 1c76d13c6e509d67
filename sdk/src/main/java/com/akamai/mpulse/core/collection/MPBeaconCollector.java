package com.akamai.mpulse.core.collection;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPNotificationCenter;
import com.akamai.mpulse.core.MPulseMetricTimerOptions;
import com.akamai.mpulse.core.beacons.MPApiActionBeacon;
import com.akamai.mpulse.core.beacons.MPApiCustomMetricBeacon;
import com.akamai.mpulse.core.beacons.MPApiCustomTimerBeacon;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorDropEventObject;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventListener;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventObject;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigPageParams;
import com.akamai.mpulse.core.config.MPulseSettings;
import com.akamai.mpulse.core.filter.MPFilterManager;
import com.akamai.mpulse.core.obfuscate.MPBeaconObfuscator;
import com.akamai.mpulse.core.session.MPSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This components owns and manages the Beacons being collecting for the current page impression.
 */
public class MPBeaconCollector implements MPNotificationCenter.MPNotificationCenterObserver {

    private final static String LOG_TAG = "MPBeaconCollector";

    private static final Object sharedLockObject = new Object();
    private static volatile MPBeaconCollector beaconCollectorInstance = null;
    /**
     * Listeners told about added and dropped beacons; adding, removing and iterating all lock the
     * set itself.
     */
    private final Set<MPBeaconCollectorEventListener> _eventListeners = new HashSet<MPBeaconCollectorEventListener>();

    /**
     * Guards only _deferredBeacons. It is static, so a collector built after dispose shares it
     * with the old one.
     */
    private static final Object _sharedDeferredBeaconsLock = new Object();
    /**
     * Upper bound on the deferred queue; a beacon arriving when the queue is full is dropped with
     * the reason "DeferredQueue".
     */
    private static final int MAX_DEFERRED_BEACONS = 100;

    /**
     * Running batch. sendBatch swaps it for a new list instead of clearing it, so the list handed
     * to the transport is not touched again by the collector.
     */
    private ArrayList<MPBeacon> _beacons;
    /**
     * Beacons that failed shouldSendBeacon but are deferrable; onNotification replays them once,
     * on the next config refresh.
     */
    private ArrayList<MPBeacon> _deferredBeacons;

    /**
     * Current action, or null when none is running; while null, addBeaconInternal never calls
     * addBeaconToAction.
     */
    private MPApiActionBeacon _actionBeacon;

    /**
     * Each java.util.Timer has its own thread; startActionTimeout cancels the previous timer
     * before it creates the next.
     */
    private Timer _actionTimeoutTimer;
    private ActionTimeoutTask _actionTimeoutTask;

    /**
     * While true, sendBatch skips sending but still schedules its next run.
     */
    private boolean _disableBatchSending;

    /**
     * Keep a map of all active requests that have yet to receive a response.
     */
    private Map<Object, MPBeacon> _unfinishedBeacon;
    /**
     * Maps a key that switchKeyForUnfinishedBeacon replaced to the key that now holds the beacon.
     * Entries stay until clearSwitchedUnfinishedBeacon is called.
     */
    private Map<Object, Object> _switchedUnfinishedKeys = new ConcurrentHashMap<Object, Object>();

    private Map<String, MPBeaconObfuscator> _beaconObfuscators = new ConcurrentHashMap<String, MPBeaconObfuscator>();

    /**
     * Every addBeaconInternal and sendBatch call runs on this single thread, one at a time. Tasks
     * due at the same moment run in the order they were scheduled.
     */
    private ScheduledExecutorService _executor;

    /**
     * This method retrieves the shared singleton instance of the
     * <code>MPBeaconCollector</code> class.
     *
     * @return The singleton instance of <code>MPBeaconCollector</code> class
     */
    public static MPBeaconCollector sharedInstance() {
        // The null check and the creation run under the same lock, so concurrent first calls build
        // only one collector, with one executor and one send cycle.
        synchronized (sharedLockObject) {
            if (beaconCollectorInstance == null) {
                MPBeaconCollector.beaconCollectorInstance = new MPBeaconCollector();
            }
            return beaconCollectorInstance;
        }
    }

    /**
     * Releases the singleton instance.
     * Should not be called from outside, as it would break the Singleton pattern
     */
    public static void dispose() {
        synchronized (sharedLockObject) {
            // Only drops the reference: the old instance's executor and its scheduled send are
            // left as they are. The next sharedInstance() call builds a new collector with its own
            // executor, send cycle and observer registration.
            beaconCollectorInstance = null;
        }
    }

    /**
     * Constructs the singleton instance of <code>MPBeaconCollector</code>. Not
     * intended to be called form outside of the
     * <code>sharedInstance()</code> method. This method should only be calls once.
     */
    private MPBeaconCollector() {
        _beacons = new ArrayList<MPBeacon>();
        _deferredBeacons = new ArrayList<MPBeacon>();

        _unfinishedBeacon = new ConcurrentHashMap<Object, MPBeacon>();
        _switchedUnfinishedKeys = new ConcurrentHashMap<Object, Object>();
        _disableBatchSending = false;
        // Must exist before the constructor's enqueueSendBatchTask call, which schedules the first
        // send 5 seconds out on this executor.
        _executor = Executors.newSingleThreadScheduledExecutor();

        // Kick off the initial batch send timer.
        this.enqueueSendBatchTask(5);

        // Registering at construction means beacons deferred before the first config refresh are
        // replayed when that refresh arrives.
        MPNotificationCenter.defaultCenter().addObserver(this, MPConfig.BOOMERANG_CONFIG_REFRESHED);
    }

    /**
     * This method adds a <code>MPBeacon</code> instance to the collection of beacons.
     *
     * @param beacon instance of <code>MPBeacon</code> to be added
     */
    public void addBeacon(final MPBeacon beacon) {
        // Null options make addBeaconToAction apply its defaults: metrics and timers go onto the
        // action, and duplicates are sent as direct beacons.
        this.addBeacon(beacon, null);
    }

    /**
     * This method adds a <code>MPBeacon</code> instance to the collection of beacons.
     *
     * @param beacon  instance of <code>MPBeacon</code> to be added
     * @param options instance of <code>MPulseMetricTimerOptions</code>
     */
    public void addBeacon(final MPBeacon beacon, final MPulseMetricTimerOptions options) {

        // Short circuit.  Executor service was shut down for this session
        if (_executor.isShutdown() || _executor.isTerminated()) {
            // Once shutdown or shutdownNow has been called, incoming beacons are ignored without
            // firing a dropped event.
            return;
        }

        // Even with zero delay, the beacon is filtered later on the executor thread, so the caller
        // returns first. If the same beacon is passed in twice before the first task runs, the
        // addedToCollector check in addBeaconInternal stops the second one.
        _executor.schedule(new Callable<Void>() {
            public Void call()
                    throws Exception {

                addBeaconInternal(beacon, options);

                return null;
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Helper to determine if a beacon should be actually added to the collector.
     *
     * @param beacon - the beacon attempted to be added
     * @return <code>true</code> if the beacon is valid and should be added to the batch.
     * Returns <code>false</code> if it should be deferred or dropped by the collector.
     */
    private boolean shouldSendBeacon(MPBeacon beacon) {

        // The checks run in a fixed order, and only the first failure is logged. Any exception,
        // including one from validate(), counts as not sendable. For example, with config loaded
        // but beacons disabled, this logs "not enabled" and returns false, so the caller defers or
        // drops the beacon.
        try {
            MPConfig config = MPConfig.sharedInstance();

            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Checking if beacon needs to be deferred. (" + beacon + ")");

            if (config != null) {

                if (config.getConfig() != null ) {

                    if (config.beaconsEnabled()) {
                        if (config.getFilterManager() != null) {

                            // validate() is reached only once the config, its page params, the
                            // beaconsEnabled flag and the filter manager all check out.
                            if (beacon.validate()) {
                                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacon validated successfully.");
                                return true;
                            }
                            else {
                                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacon failed to validate.");
                            }
                        }
                        else {
                            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " MPulse FilterManager was not initialized.");
                        }
                    }
                    else {
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacon are not enabled in the configuration.");
                    }
                }
                else {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " mPulse config has no page params.");
                }
            }
            else {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " mPulse configuration was not available.");
            }
        }
        catch (Exception exception) {
            Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Failed to verify if the beacon should be sent.");
        }

        // Every path except a successful validate() ends here.
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacon can not be sent to the server at this time.");
        return false;
    }

    /**
     * Gets called from addBeacon asynchronously.
     *
     * @param beacon - the beacon attempted to be added
     */
    private void addBeaconInternal(final MPBeacon beacon, final MPulseMetricTimerOptions options) {

        try {
            MPConfig.sharedInstance();

            // Verify that the beacon has not yet been added, since the addition itself will occur off the original thread.
            if (beacon.addedToCollector()) {
                return;
            }

            // Three outcomes: a sendable beacon goes on below, an unsendable deferrable one is
            // queued, and any other is dropped with the reason "NotDeferrable".
            if (this.shouldSendBeacon(beacon)) {

                // This MUST be set immediately, otherwise addBeacon() can be called on this beacon a second time before async block completes.
                beacon.setAddedToCollector(true);

                // A false value below means the beacon was consumed, either filtered out or
                // absorbed by the action. It stays marked as added, so passing it to addBeacon
                // again does nothing.
                boolean shouldAddBeacon = true;
                // Network beacons must pass the configured filters before an action can take
                // them, so a filtered-out request appears neither on the action nor in the batch.
                if (beacon.getBeaconType() == BeaconType.API_NETWORK_REQUEST) {
                    shouldAddBeacon = shouldTrackNetworkBeacon(beacon);
                }

                // addBeaconToAction reads the action again under sharedLockObject. If another
                // thread cleared the action between the two reads, that method returns true and
                // the beacon goes to the batch.
                if (shouldAddBeacon && getActionBeacon() != null) {
                    shouldAddBeacon = addBeaconToAction(beacon, options);
                }

                if (shouldAddBeacon) {
                    // Additions here require the beacon to go through obfuscator
                    obfuscateBeacon(beacon);

                    // Add beacon data to the current session
                    MPSession.sharedInstance().addBeacon(beacon);

                    // Add the beacon to the running batch.
                    _beacons.add(beacon);

                    // Listeners hear only about beacons that reached the batch, not about those
                    // absorbed by the action.
                    fireBeaconAddedEvent(beacon);
                }
            }

            // Deferrable beacons are held until the configuration has been refreshed.
            else if (beacon.isDeferable()) {
                // onNotification swaps the list under this same lock, so each beacon lands either
                // in the list being replayed or in the fresh list.
                synchronized (_sharedDeferredBeaconsLock) {
                    // The queue holds up to MAX_DEFERRED_BEACONS entries; for example, with 100
                    // beacons already queued, a 101st is dropped.
                    if (_deferredBeacons.size() < MAX_DEFERRED_BEACONS) {
                        _deferredBeacons.add(beacon);
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Deferring beacon " + beacon.getClass().getName());
                    } else {
                        fireBeaconDroppedEvent("DeferredQueue", beacon);
                        Logger.dd(
                                "AkaSdkLogger-mpulse",
                                LOG_TAG + " Deferred queue full, dropping beacon " + beacon.getClass().getName());
                    }
                }
            }
            // In cases where the beacon can not be sent to mPulse, it is
            // dropped by the collector.
            else {
                // onNotification clears the deferrable flag, so a replayed beacon that still
                // cannot be sent after a refresh is dropped here.
                fireBeaconDroppedEvent("NotDeferrable", beacon);
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Dropping beacon " + beacon.getClass().getName());
            }
        } catch (Exception exception) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to process incoming beacon.", exception);
        }
    }

    /**
     * Chooses by the configured filter mode: returns true to keep the network beacon, or fires a
     * dropped event and returns false. A mode whose filter lists are all empty falls through to
     * true; for example, MATCH with no whitelist of either kind keeps every request.
     */
    private boolean shouldTrackNetworkBeacon(MPBeacon beacon) throws Exception {
        MPConfig config = MPConfig.sharedInstance();
        // Only called after shouldSendBeacon has confirmed that the config, its page params and
        // the filter manager exist, so these reads carry no null checks.
        MPConfigPageParams.NetworkRequestFilterOptions networkRequestFilterOptions = config.getConfig().getNetworkRequestFilterOptions();
        MPFilterManager filterManager = config.getFilterManager();
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Checking beacon against filters in: " + config.getFilterManager());

        // ------- Match Filter Management -------
        if (    networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.MATCH &&
            ( filterManager.hasWhiteListFilters() || filterManager.hasUserWhiteListFilters() )
        ) {
            // Both the config whitelist and the user whitelist are consulted, and a match in
            // either keeps the request. For example, config list misses and user list matches
            // gives true; both missing drops the request as "MATCH:NoMatch".
            boolean matchValue = false;
            if (filterManager.hasWhiteListFilters()) {
                matchValue = filterManager.matchWhiteListFilter(beacon);
            }
            boolean userMatchValue = false;
            if (filterManager.hasUserWhiteListFilters()) {
                userMatchValue = filterManager.matchUserWhiteListFilter(beacon);
            }

            if (matchValue || userMatchValue) {
                return true;
            }
            else {
                fireBeaconDroppedEvent("MATCH:NoMatch", beacon);
                return false;
            }
        } // ------- ALL Filter Management -------
        else if (networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.ALL &&
                (filterManager.hasBlackListFilters() || filterManager.hasUserBlackListFilters() || filterManager.hasViewGroupNameFilters() )) {

            // The view group filter is evaluated but its result does not drop the beacon.
            filterManager.matchViewGroupNameFilter(beacon);

            boolean innerMatchBlackListValue = false;

            // The config blacklist is matched without checking that it has filters, so this call
            // also runs when only user or view-group filters exist. The user blacklist is
            // consulted only if the config blacklist did not match.
            if (filterManager.matchBlackListFilter(beacon)) {
                innerMatchBlackListValue = true;
            }

            if (!innerMatchBlackListValue && filterManager.hasUserBlackListFilters()) {
                innerMatchBlackListValue = filterManager.matchUserBlackListFilter(beacon);
            }

            // The request is kept unless one of the blacklists matched. For example, config
            // blacklist misses and user blacklist matches drops it as "ALL:Blacklisted".
            if (!innerMatchBlackListValue) {
                return true;
            }
            else {
                fireBeaconDroppedEvent("ALL:Blacklisted", beacon);
                return false;
            }
        } // ------- NONE Filter Management -------
        else if (networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.NONE &&
                ( filterManager.hasBlackListFilters() || filterManager.hasUserBlackListFilters() )) {

            // In NONE mode only blacklisted requests are dropped; a request matching neither list
            // reaches the final return true.
            boolean matchBlackListValue = filterManager.matchBlackListFilter(beacon);

            boolean userMatchBlackListValue = false;
            if (!matchBlackListValue && filterManager.hasUserBlackListFilters()) {
                userMatchBlackListValue = filterManager.matchUserBlackListFilter(beacon);
            }

            if (matchBlackListValue || userMatchBlackListValue) {
                fireBeaconDroppedEvent("NONE:Blacklisted", beacon);
                return false;
            }
        }

        // Also reached when the filter option is null, since null matches none of the three
        // branches.
        return true;
    }

    /**
     * Fires an mpulse beacon added event.
     *
     * @param beacon - newly added mpulse beacon
     */
    private void fireBeaconAddedEvent(MPBeacon beacon) {
        // The event is built once and shared by every listener.
        MPBeaconCollectorEventObject event = new MPBeaconCollectorEventObject(this, beacon);

        synchronized (_eventListeners) {
            Logger.dd(
                    "AkaSdkLogger-mpulse",
                    LOG_TAG + " Beacon has been added, distributing to " + _eventListeners.size() +
                            " listener(s)... " + beacon);

            // Runs on the executor thread while holding the listener-set lock, so a slow listener
            // delays the other listeners and any caller of addEventListener or
            // removeEventListener.
            for (MPBeaconCollectorEventListener listener : _eventListeners) {

                try {
                    listener.beaconAdded(event);
                }
                catch (Exception exception) {
                    // A listener that throws is logged, and the loop goes on to the next listener.
                    Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Beacon listener caused an exception", exception);
                }
            }
        }
    }

    /**
     * Fires an mpulse beacon dropped event.
     *
     * @param reason - reason dropping the added mpulse beacon
     * @param beacon - mpulse beacon being dropped
     */
    private void fireBeaconDroppedEvent(String reason, MPBeacon beacon) {
        // Reasons passed in this class are "DeferredQueue", "NotDeferrable", "MATCH:NoMatch",
        // "ALL:Blacklisted" and "NONE:Blacklisted".
        MPBeaconCollectorDropEventObject event = new MPBeaconCollectorDropEventObject(reason, beacon);

        synchronized (_eventListeners) {
            Logger.dd("MPBeaconCollector", "Beacon has been dropped, distributing to " + _eventListeners.size()
                    + " listener(s)... " + beacon);

            for (MPBeaconCollectorEventListener listener : _eventListeners) {

                try {
                    listener.beaconDropped(event);
                } catch (Exception exception) {
                    Logger.e("MPBeaconCollector", "Beacon listener caused an exception", exception);
                }
            }
        }
    }

    /**
     * Normally runs on the executor thread through enqueueSendBatchTask and reschedules itself,
     * which forms the periodic cycle the constructor starts. A direct call sends at once, and
     * because it also ends by enqueuing a send, it starts an additional cycle alongside the
     * existing one.
     */
    public void sendBatch() {
        try {
            // Nothing is sent while batch sending is disabled, but the next send is still
            // scheduled below, so enabling it again resumes the periodic sends.
            if (_disableBatchSending) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Batch sending is disabled.");
            } else if (_beacons.size() == 0) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " No beacons to send.");
            } else {
                // Swapping in a new list before sending means beacons added during the transport
                // call go into the next batch.
                final ArrayList<MPBeacon> currentBatch = _beacons;
                _beacons = new ArrayList<MPBeacon>();

                MPBatchTransport transport = new MPBatchTransport();
                transport.sendBatch(currentBatch);
            }
        } catch (Exception exception) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to send batch.", exception);
        }

        // The next send is scheduled after every attempt, so one that throws does not stop the
        // periodic cycle.
        try {
            // The configured interval is cast to int and used as seconds, the same unit as the
            // initial 5-second delay.
            int beaconInterval = (int)MPConfig.sharedInstance().getBeaconInterval();
            enqueueSendBatchTask(beaconInterval);
        } catch (Exception exception) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to schedule the next batch.", exception);
        }
    }

    private void obfuscateBeacon(MPBeacon beacon) {
        synchronized (sharedLockObject) {
            if (hasObfuscators()) {
                for (Map.Entry<String, MPBeaconObfuscator> entry : _beaconObfuscators.entrySet()) {
                    MPBeaconObfuscator obfuscator = entry.getValue();
                    if (obfuscator.obfuscatesBeaconType(beacon.getBeaconType())) {
                        Logger.dd(
                                "MPBeaconCollector",
                                "Running beacon obfuscator: " +
                                        MPBeaconObfuscator.name() +
                                        " on beacon: " +
                                        beacon.toString());
                        obfuscator.obfuscate(beacon);
                    }
                }
            }
        }
    }

    private boolean hasObfuscators() {
        boolean obfuscatorsExist = false;
        synchronized (sharedLockObject) {
            obfuscatorsExist = (_beaconObfuscators.size() > 0);
        }

        return obfuscatorsExist;
    }

    public boolean hasObfuscator(MPBeaconObfuscator obfuscator) {
        boolean hasObfuscator = false;
        synchronized (sharedLockObject) {
            hasObfuscator = _beaconObfuscators.containsKey(MPBeaconObfuscator.name());
        }

        return hasObfuscator;
    }

    public void addBeaconObfuscator(MPBeaconObfuscator obfuscator) {
        synchronized (sharedLockObject) {
            _beaconObfuscators.put(MPBeaconObfuscator.name(), obfuscator);
        }
    }

    /**
     * The delay is in seconds. Once the executor is shut down, schedule throws
     * RejectedExecutionException, which sendBatch catches and logs.
     */
    private void enqueueSendBatchTask(int delayInSeconds) {
        _executor.schedule(new Callable<Void>() {

            public Void call()
                    throws Exception {

                sendBatch();

                return null;
            }
        }, delayInSeconds, TimeUnit.SECONDS);
    }

    /**
     * @return value <code>true</code> if automatic batch sending is disabled.
     * Otherwise <code>false</code> to indicate that batch sending is enabled.
     */
    public boolean isDisableBatchSending() {
        return _disableBatchSending;
    }

    /**
     * This method disables automatic batch sending to the mPulse server.
     *
     * @param disableBatchSending indicates whether or not automatic batch sending should be
     * enabled or disabled
     */
    public void setDisableBatchSending(boolean disableBatchSending) {
        // Takes effect at the next scheduled sendBatch; beacons keep building up in the batch
        // while sending is off.
        _disableBatchSending = disableBatchSending;
    }

    /**
     * @return returns the current set of beacons to be processed.
     */
    public ArrayList<MPBeacon> getBeacons() {
        // Returns the live list, not a copy; after the next send it is no longer the list the
        // collector fills.
        return _beacons;
    }

    /**
     * Adds the specified <code>MPBeaconCollectorEventListener</code> to the
     * beacon collector.
     *
     * @param listener instance of <code>MPBeaconCollectorEventListener</code> to be
     * added
     */
    public void addEventListener(MPBeaconCollectorEventListener listener) {
        synchronized (_eventListeners) {
            _eventListeners.add(listener);
        }
    }

    /**
     * Removes the specified <code>MPBeaconCollectorEventListener</code> from the
     * list of beacon collector event listeners.
     *
     * @param listener instance of <code>MPBeaconCollectorEventListener</code> to be
     * removed
     */
    public void removeEventListener(MPBeaconCollectorEventListener listener) {
        synchronized (_eventListeners) {
            _eventListeners.remove(listener);
        }
    }

    /**
     * Removes all the <code>MPBeacon</code> instances currently in the beacon
     * collection.
     */
    public void clearBatch() {
        // Replaces the batch with a new list; beacons in the old list are neither sent nor
        // reported as dropped.
        _beacons = new ArrayList<MPBeacon>();

        synchronized (_sharedDeferredBeaconsLock) {
            _deferredBeacons = new ArrayList<MPBeacon>();
        }
    }

    /**
     * This method attempts to shutdown the executor service, as well as all executing threads.
     *
     * @param secondsToDeadline seconds to wait for running tasks to finish; zero or less stops immediately
     */
    public void shutdown(int secondsToDeadline) {
        // For example, shutdown(0) calls shutdownNow at once, while shutdown(3) waits up to 3
        // seconds for tasks to finish and then forces the rest to stop.
        if (secondsToDeadline <= 0) {
            _executor.shutdownNow();
        } else {
            _executor.shutdown();

            try {
                // By default a scheduled executor still runs delayed tasks queued before
                // shutdown(), so a pending batch send can keep this wait going for the full
                // deadline.
                _executor.awaitTermination(secondsToDeadline, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // After an interrupt, the code falls through to the termination check and forces
                // the shutdown.
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Waiting for executor termination interrupted.", e);
            }

            if (!_executor.isTerminated()) {
                _executor.shutdownNow();
            }
        }
    }

    public void onNotification(MPNotificationCenter.MPNotification notification) {

        // The deferred list is swapped out under the lock and replayed outside it, so the deferral
        // path in addBeaconInternal is not blocked while beacons are added again.
        ArrayList<MPBeacon> temporaryBeaconCache = null;
        synchronized (_sharedDeferredBeaconsLock) {

            if (notification == null) {
                return;
            }

            String notificationName = notification.getName();
            // Only BOOMERANG_CONFIG_REFRESHED is handled, the one name the constructor registers
            // for.
            if (!notificationName.equals(MPConfig.BOOMERANG_CONFIG_REFRESHED)) {
                return;
            }

            if (_deferredBeacons.isEmpty()) {
                return;
            }

            temporaryBeaconCache = _deferredBeacons;
            _deferredBeacons = new ArrayList<MPBeacon>();
        }

        Iterator<MPBeacon> iterator = temporaryBeaconCache.iterator();
        while (iterator.hasNext()) {
            MPBeacon beacon = iterator.next();
            // With the flag cleared, a beacon that still fails shouldSendBeacon is dropped rather
            // than deferred again, so each refresh replays a beacon at most once.
            beacon.setDeferable(false);
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Re-adding beacon " + beacon.getClass().getName());
            // Adding goes back through the executor, so replayed beacons are processed after
            // anything already queued there. Deferral never set addedToCollector, so they are not
            // skipped as duplicates.
            addBeacon(beacon, null);
            // Removes from the local copy only; the field already holds the fresh list.
            iterator.remove();
        }
    }

    public void addPendingEvent() {
        synchronized (sharedLockObject) {
            try {
                if (this.getActionBeacon() != null) {
                    MPulseSettings settings = this.getActionBeacon().getSettings();

                    // Only actions that use TIMEOUT collection count pending events here; for any
                    // other behavior the call has no effect.
                    if (settings.getActionCollectionBehavior() == MPulseSettings.ActionCollectionBehavior.TIMEOUT) {
                        this.getActionBeacon().addPendingEvent();
                    }
                }
            }
            catch( Exception exception) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred when adding a pending event.", exception);
            }
        }
    }

    public void removePendingEvent() {
        synchronized (sharedLockObject) {
            try {
                if (this.getActionBeacon() != null) {
                    MPulseSettings settings = this.getActionBeacon().getSettings();

                    if (settings.getActionCollectionBehavior() == MPulseSettings.ActionCollectionBehavior.TIMEOUT) {
                        // Passes null as the beacon, so the action learns only that some event
                        // finished, not which one.
                        this.getActionBeacon().removePendingEvent(null);
                    }
                }
            }
            catch( Exception exception) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred when removing a pending event.", exception);
            }
        }
    }

    public MPApiActionBeacon getActionBeacon() {
        return _actionBeacon;
    }

    private void setActionBeacon(MPApiActionBeacon ab) {
        _actionBeacon = ab;
    }

    /**
     * Replaces any running action: one not yet stopped is aborted and stopped, which queues it as
     * a beacon, before the new action is created.
     */
    public void startAction(MPulseSettings settings) {
        synchronized (sharedLockObject) {
            try {
                if (getActionBeacon() != null && !getActionBeacon().stopped()) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " startAction while Action still in progress! Ending previous action. " + getActionBeacon().toString());
                    getActionBeacon().abort();
                    // stopAction(false) ends the previous action without resetting the session.
                    // Its early return for in-flight requests applies only while aborted() is
                    // false.
                    stopAction(false);
                }

                MPApiActionBeacon actionBeacon = new MPApiActionBeacon(settings);

                // The page params can be null; in that case no monitoring mode is switched and no
                // previous mode is recorded.
                MPConfigPageParams config = MPConfig.sharedInstance().getConfig();

                if (settings != null && config != null && config.getNetworkRequestFilterOptions() != null) {
                    // The config's mode is recorded only when the action's mode differs, so
                    // resetNetworkFilters can restore it later. For example, config ALL with
                    // action MATCH records ALL, enables filtered monitoring now, and restores full
                    // monitoring when the action ends.
                    if (settings.getNetworkRequestFilterOptions() != null && !settings.getNetworkRequestFilterOptions().equals(config.getNetworkRequestFilterOptions())) {
                        actionBeacon.setPreviousNetworkRequestFilterOption(config.getNetworkRequestFilterOptions());
                    }

                    MPConfigPageParams.NetworkRequestFilterOptions networkRequestFilterOptions = settings.getNetworkRequestFilterOptions();
                    if (networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.ALL) {
                        MPConfig.sharedInstance().enableNetworkMonitoring();
                    } else if (networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.MATCH) {
                        MPConfig.sharedInstance().enableFilteredNetworkMonitoring();
                    } else if (networkRequestFilterOptions == MPConfigPageParams.NetworkRequestFilterOptions.NONE) {
                        MPConfig.sharedInstance().disableNetworkMonitoring();
                    }
                }

                setActionBeacon(actionBeacon);

                // With no requests in flight, the timeout starts at once. Otherwise the action
                // begins with one pending event per in-flight request, e.g. 3 unfinished gives 3
                // pending, and no timer is started here.
                if (null != getUnfinishedBeacon()) {
                    if (getUnfinishedBeacon().isEmpty()) {
                        startActionTimeout();
                    } else {
                        if (getActionBeacon() != null) {
                            getActionBeacon().setPendingEvents(getUnfinishedBeacon().values().size());
                        }
                    }
                }

                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Starting new Action:" + actionBeacon);
            }
            catch( Exception exception) {
                Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Failed to start Action Beacon.", exception);
            }
        }
    }

    // Cancelling action means we don't send the beacon ever
    public void cancelAction() {
        synchronized (sharedLockObject) {
            // Clears the action without stopping it, so its beacon is never queued; the network
            // monitoring mode it overrode is restored first.
            resetNetworkFilters();
            // The timeout timer keeps running; when it fires, ActionTimeoutTask finds no action
            // and does nothing.
            _actionBeacon = null;
        }
    }

    // Restores the network monitoring mode that was active before the current action started
    private void resetNetworkFilters() {
        synchronized (sharedLockObject) {
            try {
                if (getActionBeacon() != null) {
                    // Null means the action used the config's own mode, so there is nothing to
                    // restore.
                    MPConfigPageParams.NetworkRequestFilterOptions previousNetworkRequestFilterOption = getActionBeacon().getPreviousNetworkRequestFilterOption();
                    if (previousNetworkRequestFilterOption != null) {
                        if (previousNetworkRequestFilterOption == MPConfigPageParams.NetworkRequestFilterOptions.ALL) {
                            MPConfig.sharedInstance().enableNetworkMonitoring();
                        } else if (previousNetworkRequestFilterOption == MPConfigPageParams.NetworkRequestFilterOptions.MATCH) {
                            MPConfig.sharedInstance().enableFilteredNetworkMonitoring();
                        } else if (previousNetworkRequestFilterOption == MPConfigPageParams.NetworkRequestFilterOptions.NONE) {
                            MPConfig.sharedInstance().disableNetworkMonitoring();
                        }
                    }
                }
            }
            catch( Exception exception) {
                Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred when restting network filters.", exception);
            }
        }
    }

    public void stopAction(boolean resetSession) {
        // Taken before waiting for the lock, so the stop time is when stop was requested, not when
        // the lock became free.
        Date currentTimestamp = new Date();
        synchronized (sharedLockObject) {
            try {
                if (getActionBeacon() != null) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Stop called on active action: " + getActionBeacon().toString());

                    // Wait-for-stop actions are stopped here with their in-flight network requests
                    // attached as unfinished. Timeout actions are stopped only when nothing is in
                    // flight or the action was aborted.
                    boolean waitForStop = getActionBeacon().getSettings().shouldWaitForStop();

                    if (waitForStop) {
                        Map<Object, MPBeacon> unfinishedBeacon = this.getUnfinishedBeacon();
                        if (unfinishedBeacon != null) {
                            for (Map.Entry<Object,MPBeacon> entry : unfinishedBeacon.entrySet()) {
                                MPBeacon beacon = entry.getValue();
                                // Only network-request entries are serialized; unfinished beacons
                                // of other types are left off the action.
                                if (beacon.getBeaconType() == BeaconType.API_NETWORK_REQUEST) {
                                    ClientBeaconBatch.ClientBeaconRecord.Builder networkBeaconBuilder = new ClientBeaconBatch.ClientBeaconRecord.Builder();
                                    beacon.serialize(networkBeaconBuilder);
                                    getActionBeacon().addUnfinishedRequests(networkBeaconBuilder);
                                }
                            }
                        }
                    }
                    else {
                        // Timeout-based actions with requests still in flight are not stopped
                        // here, unless a new action aborted them; the call returns and the action
                        // stays active.
                        if (!getUnfinishedBeacon().isEmpty() && !getActionBeacon().aborted()) {
                            if (getActionBeacon().getSettings().shouldWaitForStop() == false) {
                                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " StopAction() called for TIMEOUT based action");
                                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " There are still: " + String.valueOf(getUnfinishedBeacon().size()) + " unfinished beacon! Waiting for them to finish.");
                                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Unfinished beacons are: " + String.valueOf(getUnfinishedBeacon()));
                                return;
                            }
                        }
                    }

                    getActionBeacon().stop(resetSession, currentTimestamp);
                    // addBeacon schedules the stopped action on the executor, so it reaches the
                    // batch later, through the same checks as any other beacon.
                    addBeacon(getActionBeacon());

                    // Must run before setActionBeacon(null), because resetNetworkFilters reads the
                    // previous mode from the current action.
                    resetNetworkFilters();
                    // The timeout timer is not cancelled here; if it fires later, the task finds
                    // no action or a newer one.
                    setActionBeacon(null);
                }
            }
            catch( Exception exception) {
                Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred stopping action.", exception);
            }
        }
    }

    /*
     * Adds the beacon to the action. If false, the beacon has been aggregated and shouldn't be added to the collector.
     */
    private boolean addBeaconToAction(MPBeacon beacon, MPulseMetricTimerOptions options) {
        // When a caller's options object has null fields, it is filled in place, so the defaults
        // stay set on that object afterwards.
        if (options == null) {
            options = new MPulseMetricTimerOptions();
        }

        if (options.duringAction == null) {
            options.duringAction = MPulseMetricTimerOptions.DuringAction.INCLUDE_ON_ACTION_BEACON;
        }

        if (options.onActionDuplicate == null) {
            options.onActionDuplicate = MPulseMetricTimerOptions.OnActionDuplicate.SEND_DIRECT_BEACON;
        }

        synchronized (sharedLockObject) {
            MPApiActionBeacon actionBeacon = getActionBeacon();
            if (actionBeacon == null) {
                return true;
            }

            // The network beacon is copied into the action as a serialized record. The method then
            // falls through to return true, so the beacon also reaches the batch on its own.
            if (beacon.getBeaconType() == BeaconType.API_NETWORK_REQUEST) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Adding beacon to Action Collection: " + beacon.toString());

                ClientBeaconBatch.ClientBeaconRecord.Builder networkBeaconBuilder = new ClientBeaconBatch.ClientBeaconRecord.Builder();
                beacon.serialize(networkBeaconBuilder);

                actionBeacon.addNetworkBeacon(networkBeaconBuilder);
            } else if (beacon.getBeaconType() == BeaconType.API_CUSTOM_METRIC) {
                // SEND_DIRECT_BEACON bypasses the action; any other duringAction value attaches
                // the metric to the action.
                if (options.duringAction == MPulseMetricTimerOptions.DuringAction.SEND_DIRECT_BEACON) {
                    return true;
                }

                MPApiCustomMetricBeacon customMetricBeacon = (MPApiCustomMetricBeacon) beacon;
                MPApiCustomMetricBeacon existingCustomMetricBeacon = actionBeacon.getCustomMetricBeacon(customMetricBeacon.getMetricName());

                // Duplicates are found by metric name within this action. For example, if 3 is
                // stored and 4 arrives: SUM hands 4 to addMetricValue on the stored beacon and
                // drops the new one, IGNORE keeps 3 and drops 4, and SEND_DIRECT_BEACON keeps 3 on
                // the action and batches 4 separately.
                if (existingCustomMetricBeacon != null) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Duplicate Custom Metric '" + customMetricBeacon.getMetricName() + "' for this Action:" + options.onActionDuplicate);
                    switch (options.onActionDuplicate) {
                        case SEND_DIRECT_BEACON:
                            return true;

                        case IGNORE:
                            return false;

                        case SUM:
                            existingCustomMetricBeacon.addMetricValue(customMetricBeacon.getMetricValue());
                            return false;
                    }
                }

                actionBeacon.setCustomMetricBeacon(customMetricBeacon);

                /*
                 * Return false meaning we don't add to the collection because the metric has become a dimension.
                 */
                return false;
            } else if (beacon.getBeaconType() == BeaconType.API_CUSTOM_TIMER) {
                if (options.duringAction == MPulseMetricTimerOptions.DuringAction.SEND_DIRECT_BEACON) {
                    return true;
                }

                MPApiCustomTimerBeacon customTimerBeacon = (MPApiCustomTimerBeacon) beacon;
                MPApiCustomTimerBeacon existingCustomTimerBeacon = actionBeacon.getCustomTimerBeacon(customTimerBeacon.getTimerName());

                // Same duplicate rules as custom metrics, keyed by timer name, with SUM handing
                // the new value to addTimerValue on the stored timer.
                if (existingCustomTimerBeacon != null) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Duplicate Custom Timer '" + customTimerBeacon.getTimerName() + "' for this Action:" + options.onActionDuplicate);
                    switch (options.onActionDuplicate) {
                        case SEND_DIRECT_BEACON:
                            return true;

                        case IGNORE:
                            return false;

                        case SUM:
                            existingCustomTimerBeacon.addTimerValue(customTimerBeacon.getTimerValue());
                            return false;
                    }
                }

                actionBeacon.setCustomTimerBeacon(customTimerBeacon);

                /*
                 * Return false meaning we don't add to the collection because the timer has become a dimension.
                 */
                return false;
            }

            // Beacons of any other type go to the batch unchanged.
            return true;
        }
    }

    /**
     * Each call replaces the timer, so calling again restarts the countdown from zero. The task is
     * scheduled once, not repeated.
     */
    public void startActionTimeout() {
        synchronized (sharedLockObject) {
            try {
                if (getActionBeacon() != null) {
                    if (_actionTimeoutTimer != null) {
                        _actionTimeoutTimer.cancel();
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Re-starting Action Timeout of: " + String.valueOf(getActionTimeout()) + " for action beacon: " + getActionBeacon().toString());
                    } else {
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Starting Action Timeout of: " + String.valueOf(getActionTimeout()) + " for action beacon: " + getActionBeacon().toString());
                    }

                    _actionTimeoutTimer = new Timer();
                    _actionTimeoutTask = new ActionTimeoutTask();
                    // Timer.schedule takes milliseconds, so the action timeout is read as
                    // milliseconds; a timeout of 0 fires at once.
                    _actionTimeoutTimer.schedule(_actionTimeoutTask, getActionTimeout());
                }
            }
            catch( Exception exception) {
                Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " An exception occurred resetting action timeout timer", exception);
            }
        }
    }

    /**
     * Falls back to default MPulseSettings when there is no action or the action has no settings.
     * A null or zero timeout gives 0, and the long is narrowed to int; for example, 5000 stays
     * 5000.
     */
    private int getActionTimeout() {
        synchronized (sharedLockObject) {
            int timeout = 0;
            try {
                MPulseSettings settings = new MPulseSettings();
                if (getActionBeacon() != null) {
                    if (getActionBeacon().getSettings() != null) {
                        settings = getActionBeacon().getSettings();
                    }
                }

                Long actionTimeout = 0L;
                if (settings.getActionTimeout() != null && settings.getActionTimeout().longValue() != 0L) {
                    actionTimeout = settings.getActionTimeout().longValue();
                }

                if (actionTimeout != null) {
                    timeout = actionTimeout.intValue();
                }
            }
            catch( Exception exception) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred when getting action timeout.", exception);
            }

            return timeout;
        }
    }

    /**
     * Keeps the given map itself, not a copy, so later changes the caller makes show here. The
     * action's pending count is reset to the map's size.
     */
    public void setUnfinishedBeacon(Map<Object, MPBeacon> srcUnfinishedBeacon) {
        synchronized (sharedLockObject) {
            _unfinishedBeacon = srcUnfinishedBeacon;
            if (getActionBeacon() != null) {
                getActionBeacon().setPendingEvents(srcUnfinishedBeacon.values().size());
            }
        }
    }

    /**
     * If the key is already present, its entry is overwritten and the action still gains one
     * pending event.
     */
    public void addUnfinishedBeacon(Object beaconKey, MPBeacon beacon) {
        synchronized (sharedLockObject) {
            if (null != _unfinishedBeacon) {
                _unfinishedBeacon.put(beaconKey, beacon);

                if (getActionBeacon() != null) {
                    getActionBeacon().addPendingEvent();
                }
            }
        }
    }

    /**
     * Only a key that is present lowers the action's pending count, so removing the same key twice
     * counts once.
     */
    public void removeUnfinishedBeaconForKey(Object beaconKey) {
        synchronized (sharedLockObject) {
            if (null != _unfinishedBeacon) {
                if (_unfinishedBeacon.containsKey(beaconKey)) {
                    MPBeacon beacon = _unfinishedBeacon.get(beaconKey);
                    _unfinishedBeacon.remove(beaconKey);

                    if (getActionBeacon() != null) {
                        getActionBeacon().removePendingEvent(beacon);
                    }
                }
            }
        }
    }

    /**
     * Matches by equals on the beacon value, removes only the first matching entry, and lowers the
     * pending count once.
     */
    public void removeUnfinishedBeacon(MPBeacon incomingBeacon) {
        synchronized (sharedLockObject) {
            if (null != _unfinishedBeacon) {
                Iterator<Map.Entry<Object, MPBeacon>> entryIterator = _unfinishedBeacon.entrySet().iterator();
                Map.Entry<Object, MPBeacon> entry;
                while (entryIterator.hasNext()) {
                    entry = entryIterator.next();

                    if (entry.getValue().equals(incomingBeacon)) {
                        _unfinishedBeacon.remove(entry.getKey());
                        if (this.getActionBeacon() != null) {
                            getActionBeacon().removePendingEvent(incomingBeacon);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Old key present and new key absent: the beacon moves to the new key and old→new is recorded.
     * Both keys present: the old entry is dropped, one pending event is removed, and the beacon
     * under the new key stays. Any other combination does nothing. Example: with only A present,
     * switching A to B leaves the beacon under B and makes getSwitchedUnfinishedKey(A) return B.
     */
    public void switchKeyForUnfinishedBeacon(Object oldBeaconKey, Object newBeaconKey) {
        synchronized (sharedLockObject) {
            if (_unfinishedBeacon.containsKey(oldBeaconKey) == true && _unfinishedBeacon.containsKey(newBeaconKey) == false) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " SwitchKey[" + oldBeaconKey.getClass() + "->" + newBeaconKey.getClass() + "] on unfinished Beacon");

                MPBeacon beacon = _unfinishedBeacon.remove(oldBeaconKey);
                _unfinishedBeacon.put(newBeaconKey, beacon);

                _switchedUnfinishedKeys.put(oldBeaconKey, newBeaconKey);
            } else if (_unfinishedBeacon.containsKey(newBeaconKey) == true && _unfinishedBeacon.containsKey(oldBeaconKey) == true) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " SwitchKey: New key: " + newBeaconKey + ", already has an unfinished beacon in the map. Removing old key: " + oldBeaconKey);
                MPBeacon beacon = _unfinishedBeacon.remove(oldBeaconKey);
                if (getActionBeacon() != null) {
                    getActionBeacon().removePendingEvent(beacon);
                }
            }
        }
    }

    public boolean hasUnfinishedBeacon(Object beaconKey) {
        boolean hasUnfinishedBeacon = false;

        synchronized (sharedLockObject) {
            hasUnfinishedBeacon = _unfinishedBeacon.containsKey(beaconKey);
        }

        return hasUnfinishedBeacon;
    }

    public MPBeacon getUnfinishedBeaconForKey(Object beaconKey) {
        // A null key returns null before the map is read.
        if (beaconKey == null) {
            return null;
        }

        MPBeacon beacon = null;

        synchronized (sharedLockObject) {
            beacon = _unfinishedBeacon.get(beaconKey);
        }

        return beacon;
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and can change it.
     */
    public Map<Object, MPBeacon> getUnfinishedBeacon() {
        Map<Object, MPBeacon> unfinishedBeacon;
        synchronized (sharedLockObject) {
            unfinishedBeacon = _unfinishedBeacon;
        }

        return unfinishedBeacon;
    }

    public boolean hasSwitchedUnfinishedKey(Object beaconKey) {
        boolean hasSwitchedUnfinishedKey = false;
        synchronized (sharedLockObject) {
            hasSwitchedUnfinishedKey = (_switchedUnfinishedKeys.get(beaconKey) != null);
        }

        return hasSwitchedUnfinishedKey;
    }

    public Object getSwitchedUnfinishedKey(Object beaconKey) {
        Object switchedUnfinishedKey;
        synchronized (sharedLockObject) {
            switchedUnfinishedKey = _switchedUnfinishedKeys.get(beaconKey);
        }

        return switchedUnfinishedKey;
    }

    /**
     * Empties the map without changing the action's pending-event count.
     */
    public void clearUnfinishedBeacon() {
        synchronized (sharedLockObject) {
            _unfinishedBeacon.clear();
        }
    }

    public void clearSwitchedUnfinishedBeacon() {
        synchronized (sharedLockObject) {
            _switchedUnfinishedKeys.clear();
        }
    }

    /**
     * Runs once on the java.util.Timer thread when the action timeout elapses. It stops the
     * current action, with a session reset, only if that action uses TIMEOUT collection and has no
     * pending events; otherwise it does nothing.
     */
    private class ActionTimeoutTask extends TimerTask {
        private final static String LOG_TAG = "ActionTimeoutTask";

        public ActionTimeoutTask() {
        }

        public void run() {
            // Reads the action through sharedInstance(), so after dispose it looks at a new
            // collector, not the one that scheduled it.
            MPApiActionBeacon actionBeacon = MPBeaconCollector.sharedInstance().getActionBeacon();
            if (actionBeacon != null) {
                if (actionBeacon.getSettings().getActionCollectionBehavior() == MPulseSettings.ActionCollectionBehavior.TIMEOUT) {
                    if (actionBeacon.getPendingEvents() == 0) {
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Action timeout reached! Notifying MPBeaconCollector to stop the action.");
                        // The pending-event check above runs outside sharedLockObject; stopAction
                        // takes the lock and repeats its own in-flight test before stopping.
                        MPBeaconCollector.sharedInstance().stopAction(true);
                    }
                }
            }
        }
    }
}

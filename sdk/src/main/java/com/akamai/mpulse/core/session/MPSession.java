package com.akamai.mpulse.core.session;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPNotificationCenter;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.config.MPConfig;

import java.util.Date;

/**
 * The MPSession is responsible for maintaining state about the current mPulse <i>session,</i> which is used primarily
 * to measure the number of load-type beacons and the total amount of time spent fetching resources.
 */
public class MPSession implements MPNotificationCenter.MPNotificationCenterObserver {

    // Singleton instance
    private static MPSession sessionInstance = null;

    private boolean _started = false;
    private String _id;
    private Date _startTime;
    private Date _lastBeaconTime;
    private int _totalNetworkRequestCount;
    private int _totalNetworkRequestDuration;
    private boolean _batchHasBeenSent = false;
    private static final String LOG_TAG = "MPSession";
    private static final Object sharedLockObject = new Object();

    public static final String SESSION_ID_REFRESHED = "SessionIDRefreshed";

    /**
     * Gets the shared instance.
     */
    public static MPSession sharedInstance() {
        // Get lock on lock object
        synchronized (sharedLockObject) {
            // Creation and reads share one lock, so concurrent callers always get the same
            // instance until dispose clears it.
            if (sessionInstance == null) {
                sessionInstance = new MPSession();
            }

            return sessionInstance;
        }
    }

    /**
     * Disposes of shared instance so it can recreate itself during following mPulse call
     */
    public static void dispose() {
        // Lock on lock object
        synchronized (sharedLockObject) {
            sessionInstance = null;
        }
    }

    /**
     * Constructor
     */
    private MPSession() {
        // Registration happens once per instance; a disposed instance stays registered, and the
        // next sharedInstance call registers a new one.
        MPNotificationCenter.defaultCenter().addObserver(this, MPConfig.BOOMERANG_CONFIG_REFRESHED);
    }

    /**
     * Initialize.
     *
     * @param sessionID the session id
     */
    private void initWithSessionID(String sessionID) {
        _id = sessionID;
        _startTime = new Date();
        // If beacons were recorded since the last batch was sent, the session start is moved back
        // to the earliest such beacon time, so those beacons fall inside this session.
        if (!_batchHasBeenSent && _lastBeaconTime != null && _lastBeaconTime.getTime() < _startTime.getTime()) {
            _startTime = _lastBeaconTime;
        }
        _started = true;
        Logger.dd("AkaSdkLogger-mpulse", new Object[]{LOG_TAG, "Session " + sessionID + " started at " + _startTime});
    }

    //--------------------------------------
    // MPNotificationCenterObserver
    //--------------------------------------

    @Override
    public void onNotification(MPNotificationCenter.MPNotification notification) {

        // Any failure, such as missing user info, is logged and swallowed so a notification
        // never propagates an exception.
        try {
            // get session ID from user info:
            String boomerangSessionID = notification.getUserInfo().get(MPConfig.SESSION_ID_KEY);

            // call our receive method with the session ID:
            receiveBoomerangConfigRefreshedNotification(boomerangSessionID);

        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse",LOG_TAG + " Unable to receive Config Refresh Notification. " +
                    "Exception occurred", e);
        }
    }

    /**
     * Notifies this <code>MPSession</code> object that the mPulse configuration has been refreshed.
     *
     * @param sessionId the session ID that has been refreshed
     */
    private void receiveBoomerangConfigRefreshedNotification(String sessionId) throws Exception {

        // if we're not yet started or are already expired, reset the counts and timing:
        if (!_started || expired()) {
            Logger.dd("AkaSdkLogger-mpulse",
                    LOG_TAG + " Session is new or has expired. Resetting network request counts.");
            // Reset clears _started, so an expired session falls through to the start step below
            // and begins again with the new ID.
            reset();
        }

        // if we're not yet started, start the session:
        if (!_started && sessionId != null) {
            initWithSessionID(sessionId);
            Logger.i("AkaSdkLogger-mpulse", LOG_TAG + " mPulse session has started.");
            MPNotificationCenter.defaultCenter().postNotificationName(SESSION_ID_REFRESHED, null, null);
        }
    }

    /**
     * Adds the beacon.
     *
     * @param beacon the beacon
     */
    public void addBeacon(MPBeacon beacon) {
        // The timestamp is recorded even for zero-duration beacons, so they still keep the session
        // from expiring.
        _lastBeaconTime = beacon.getTimestamp();
        double requestDuration = beacon.getDuration();

        // Clearing this makes the next session start time reach back to this beacon.
        _batchHasBeenSent = false;
        if (requestDuration > 0.0) {
            // Increment the count, add the duration:
            _totalNetworkRequestCount++;
            // Compound assignment narrows the double sum to int, dropping the fractional part each
            // time; for example, adding 2.7 and then 3.9 gives 5, not 6.
            _totalNetworkRequestDuration += requestDuration;

            Logger.dd("AkaSdkLogger-mpulse",
                    LOG_TAG + " Session request count incremented to " + _totalNetworkRequestCount +
                    ", total request time incremented to " + _totalNetworkRequestDuration);
        }
    }

    /**
     * Checks if mPulse session has expired.
     *
     * @return true, if session has expired
     * @throws Exception
     */
    private boolean expired() throws Exception {

        double sessionExpirationTime = MPConfig.sharedInstance().getSessionExpirationTime();

        // Time cannot expire if _lastBeaconTime is NULL
        if (_lastBeaconTime == null) {
            return false;
        }

        // The expiration time is in seconds.
        return (((System.currentTimeMillis() - _lastBeaconTime.getTime()) / 1000.0) > sessionExpirationTime);
    }

    /**
     * get total request duration.
     *
     * @return total request duration
     */
    public int getTotalNetworkRequestDuration() {
        return _totalNetworkRequestDuration;
    }

    /**
     * Gets the total request count.
     *
     * @return total request count
     */
    public int getTotalNetworkRequestCount() {
        return _totalNetworkRequestCount;
    }

    /**
     * Gets the session ID.
     *
     * @return the session id
     */
    public String getID() {
        return _id;
    }

    /**
     * Gets the time the session started.
     *
     * @return the time the session started
     */
    public Date getStartTime() {
        return _startTime;
    }

    /**
     * Gets the timestamp of last beacon created.
     *
     * @return the last beacon time
     */
    public Date getLastBeaconTime() {
        return _lastBeaconTime;
    }

    /**
     * Gets the a Boolean value that indicates whether the session has started.
     *
     * @return true, if is started
     */
    public boolean isStarted() {
        return _started;
    }

    /**
     * Resets all the statistics to initial values.
     */
    public void reset() {
        _totalNetworkRequestCount = 0;
        _totalNetworkRequestDuration = 0;
        _started = false;

        // _id and _lastBeaconTime are kept so initWithSessionID can still move the start time
        // back.
        _startTime = null;

        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Session " + _id + " reset");
    }

    /**
     * Called when a beacon batch has been sent
     */
    public void notifyBatchHasBeenSent() {
        _batchHasBeenSent = true;
    }
}

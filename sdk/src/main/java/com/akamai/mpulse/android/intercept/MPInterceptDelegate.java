package com.akamai.mpulse.android.intercept;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.akamai.android.AkaLogger;
import com.akamai.android.annotations.AkamaiInternal;
import com.akamai.android.sdk.Logger;
import com.akamai.android.sdk.net.AkaDefHttpProtocolBinder;
import com.akamai.android.sdk.net.AkaUrlStat;
import com.akamai.android.sdk.net.AkaUrlStatCollector;
import com.akamai.mpulse.android.MPulse;
import com.akamai.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.akamai.mpulse.android.network.MPNetworkErrorType;
import com.akamai.mpulse.core.MPLog;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorDropEventObject;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventListener;
import com.akamai.mpulse.core.collection.events.MPBeaconCollectorEventObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Listens for URL request start/end events and collector add/drop events, keeping one network
 * beacon per connection key in the collector's unfinished map until the collector reports it added
 * or dropped.
 */
public class MPInterceptDelegate implements AkaUrlStatCollector.AkaUrlStatListener, MPBeaconCollectorEventListener {

    private static final String TAG = "MPInterceptDelegate";
    private static final String LOG_TAG = "MPApiNetworkRequestBeacon";
    /**
     * Milliseconds; 120000 ms is 2 minutes. Read and written under sharedLockObject so the setter
     * and the cleanup loop see the same value.
     */
    private long _connectionConsumedTimeout = 120000; // The time given for connection to finish. Should something break, connections older than 2 minutes are considered a problem.
    private static MPInterceptDelegate sInstance = null;
    private static final Object sharedLockObject = new Object();

    public static MPInterceptDelegate sharedInstance() {

        // The lock makes creation happen once even if several threads ask at the same time; the
        // same lock also guards the timeout field.
        synchronized (sharedLockObject) {
            if (sInstance == null) {
                sInstance = new MPInterceptDelegate();
            }
            return sInstance;
        }
    }

    public void init() {
        // The listeners are registered whether or not the protocol handler setup succeeds; the
        // result is only logged.
        if (AkaDefHttpProtocolBinder.init()) {
            AkaLogger.in("AkaSdkLogger-mpulse", new Object[]{TAG, "Http/s protocol handler setup successful"});
        } else {
            AkaLogger.in("AkaSdkLogger-mpulse", new Object[]{TAG, "Http/s protocol handler setup unsuccessful"});
        }

        AkaUrlStatCollector.getInstance().addListener(this);
        MPBeaconCollector.sharedInstance().addEventListener(this);
    }

    @Keep
    @AkamaiInternal
    public void onHandleUrlReqStart(Object con, AkaUrlStat stat) {

        // Called only to create and register the unfinished beacon for this connection at request
        // start; the returned beacon is not used here.
        getBeacon(con, stat);
    }


    /**
     * Handles the end of a URL request and hands a network beacon for it to the collector.
     *
     * @param con  - the connection that has ended
     * @param stat - the URL stat collected for the connection
     */
    public void onHandleUrlReqEnd(Object con, AkaUrlStat stat) {

        // stat is dereferenced before any check, so a null stat throws here, outside the try block
        // below.
        MPLog.trace(TAG, " Stat added :" + stat.toString());
        MPulse sharedMPulse = MPulse.sharedInstance();
        // With no MPulse instance nothing is recorded, and no unfinished beacon is created for the
        // connection at this point.
        if (sharedMPulse == null) {
            return;
        }

        try {
            // Reuses the beacon made at request start for the same connection key, or makes and
            // registers a new one if the start was never seen.
            MPApiNetworkRequestBeacon nwb = getBeacon(con, stat);

            nwb.setDuration(stat.mDuration);
            nwb.setContentSize(stat.mContentSize);
            nwb.setTimestamp(stat.mTimeStamp);

            // Set nwb error, if applicable.
            if (stat.mResponseCode <= 0 && stat.mException != null) {
                // A code of zero or less together with an exception means the request failed
                // before an HTTP status was read. The error code is taken from the exception type
                // and narrowed to short.
                nwb.setNetworkError((short) getErrorCodeFromException(stat.mException), stat.mException.getMessage());

                if (!TextUtils.isEmpty(stat.mReasonPhrase)) {
                    nwb.setErrorMessage(stat.mReasonPhrase);
                }

            } else if (isErrorResponseCode(stat.mResponseCode)) {
                nwb.setNetworkErrorCode(stat.mResponseCode);
                if (!TextUtils.isEmpty(stat.mReasonPhrase)) {
                    nwb.setErrorMessage(stat.mReasonPhrase);
                } else {
                    // With no reason phrase on the stat, the message is read from the connection;
                    // this gives "" when the connection is not an HttpURLConnection.
                    nwb.setErrorMessage(getNetworkErrorReasonPhrase(stat.mConnection));
                }
            } else {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + String.format(" Adding \"success\" network beacon: [URL=%s, contentSize=%d, duration=%d]", stat.mUrl, stat.mContentSize, stat.mDuration));
            }

            // Hand the beacon to the collector
            MPBeaconCollector.sharedInstance().addBeacon(nwb);
        } catch (Exception ex) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to send nw beacon. Exception occurred.", ex);
        }
    }

    /**
     * Codes from 100 to 399 count as success; anything else, including 0 and negative codes,
     * counts as an error. The else-if repeats the first range, so its log line is never reached.
     */
    private static boolean isErrorResponseCode(int responseCode) {
        boolean isErrorResponse = true;

        if (responseCode >= 100 && responseCode < 400) {
            isErrorResponse = false;
        } else if (responseCode < 400 && responseCode >= 100) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Response Code was not in any of our ranges this should never Happen!: " + responseCode);
            isErrorResponse = true;
        }
        return isErrorResponse;
    }

    /**
     * Extract the error reason phrase from a connection if it is an instance of {@link HttpURLConnection}
     *
     * @param connection - the connection object
     * @return the reason phrase if it is an HttpURLConnection and it was not possible to raise an IOException
     * while getting the message, and an empty String otherwise.
     */
    private static String getNetworkErrorReasonPhrase(Object connection) {
        String errorReason = "";

        if (connection instanceof HttpURLConnection) {

            try {

                HttpURLConnection cn = (HttpURLConnection) connection;
                // For an HttpURLConnection the message can be null, so callers may receive null
                // despite the "" default.
                errorReason = cn.getResponseMessage();

            } catch (IOException ioe) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Unable to read HTTP Response message (this exception shoud not happen)", ioe);
            }
        }

        return errorReason;
    }

    @Override
    public void beaconAdded(MPBeaconCollectorEventObject eventObject) {
        // eventObject is dereferenced here before the null check on the next line.
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Collector sent beacon, removing beacon from internal records. " + eventObject.getBeacon());
        if (eventObject != null && eventObject.getBeacon() != null && eventObject.getBeacon() instanceof MPApiNetworkRequestBeacon) {
            removeUnfinishedBeacon((MPApiNetworkRequestBeacon) eventObject.getBeacon());
        }
    }

    @Override
    public void beaconDropped(MPBeaconCollectorDropEventObject eventObject) {
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Collector sent beacon, removing beacon from internal records. " + eventObject.getBeacon());
        if (eventObject != null && eventObject.getBeacon() instanceof MPApiNetworkRequestBeacon) {
            removeUnfinishedBeacon((MPApiNetworkRequestBeacon) eventObject.getBeacon());
        }
    }

    /**
     * Clean up open connections whose beacons have been handed to the collector, and finish
     * beacons of connections that are older than the timeout without having been collected.
     *
     * @param addedBeacon the beacon that was handed to the collector
     */
    public void removeUnfinishedBeacon(MPApiNetworkRequestBeacon addedBeacon) {

        // Any beacon found in this map, not only the one just added, may be cleaned up during this
        // pass.
        Map<?, ?> unfinishedBeacon = MPBeaconCollector.sharedInstance().getUnfinishedBeacon();

        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Current size of unfinished Beacons collection: " + unfinishedBeacon.size());

        // removeUnfinishedBeaconForKey runs while this entrySet is being iterated. Whether that is
        // allowed depends on the map returned by the collector.
        for (Map.Entry<?, ?> unfinishedBeaconEntry : unfinishedBeacon.entrySet()) {
            if (unfinishedBeaconEntry.getValue() instanceof MPApiNetworkRequestBeacon) {

                MPApiNetworkRequestBeacon unfinishedNetworkRequestBeacon = (MPApiNetworkRequestBeacon) unfinishedBeaconEntry.getValue();
                long beaconTimeStamp = unfinishedNetworkRequestBeacon.getTimestamp().getTime();

                long current = System.currentTimeMillis();

                long delta = current - beaconTimeStamp;

                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Time delta since timestamp for current beacon: " + delta);

                // remove from the list only if the entry is the added beacon.
                if (unfinishedNetworkRequestBeacon.equals(addedBeacon)) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Removing recently added beacon from unfinished beacon list: " + addedBeacon);
                    MPBeaconCollector.sharedInstance().removeUnfinishedBeaconForKey(unfinishedBeaconEntry.getKey());
                } else if (delta > getConnectionConsumedTimeout() && !unfinishedNetworkRequestBeacon.addedToCollector()) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Found beacon that has not been added to the collector but is beyond the timer: " + addedBeacon);
                    MPBeaconCollector.sharedInstance().removeUnfinishedBeaconForKey(unfinishedBeaconEntry.getKey());

                    // The key is the connection object, so the response code is read from the
                    // connection itself. This may block, or it may map an IOException to an
                    // error-type code.
                    int responseCode = getResponseCode(unfinishedBeaconEntry.getKey());
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Found following for the responseCode in the unconsumed connection: " + responseCode);
                    if (isErrorResponseCode(responseCode)) {
                        String reason = getNetworkErrorReasonPhrase(unfinishedBeaconEntry.getKey());
                        // The code is cast to short, so a value outside the short range wraps
                        // around.
                        unfinishedNetworkRequestBeacon.setNetworkError((short) responseCode, (reason == null) ? "" : reason);
                    } else {
                        // A stale connection with a success code is closed off as a request that
                        // transferred zero bytes.
                        unfinishedNetworkRequestBeacon.endRequestWithBytes(0);
                    }
                }
            }
            // Runs once for every entry in the map, whether or not that entry's beacon matched.
            MPBeaconCollector.sharedInstance().removeUnfinishedBeacon(addedBeacon);
        }
    }

    /**
     * Extract the response code from the connection
     *
     * @param connection - the connection object
     * @return the responseCode if it is an HttpURLConnection and it was not possible to raise an IOException
     * while getting the responseCode, the network error code of the IOException if one was raised, and 0 otherwise.
     */
    public static int getResponseCode(Object connection) {
        int responseCode = 0;
        if (connection instanceof HttpURLConnection) {
            try {
                HttpURLConnection cn = (HttpURLConnection) connection;
                responseCode = cn.getResponseCode();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // An IOException is turned into a small error-type code, from 1 to 6.
                // isErrorResponseCode treats these codes as errors.
                responseCode = MPNetworkErrorType.getNetworkErrorTypeFor(ioe).getErrorCode();
            }
        }
        return responseCode;
    }

    /**
     * Gets the timeout threshold for connections.
     *
     * @return the number of ms before a connection is treated as a problem
     */
    private long getConnectionConsumedTimeout() {

        synchronized (sharedLockObject) {
            return this._connectionConsumedTimeout;
        }
    }

    /**
     * Sets the threshold of timeout of a connection
     * Default timeout is 2 minutes
     *
     * @param timeoutMs the number of ms that is allowed to pass before a connection is treated as a problem.
     */
    public void setConnectionConsumedTimeout(long timeoutMs) {

        synchronized (sharedLockObject) {
            this._connectionConsumedTimeout = timeoutMs;
        }
    }

    private MPApiNetworkRequestBeacon getBeacon(Object con, AkaUrlStat stat) {

        // Looks up the beacon through the shared instance, not through this object.
        MPApiNetworkRequestBeacon beacon = sharedInstance().getUnfinishedBeaconForKey(con);

        try {

            if (beacon == null) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Could not find an unfinished beacon for connection: " + con);
                // If stat is null, the exception is logged and the method returns null. The caller
                // then fails on its setDuration call, inside its own try block.
                beacon = new MPApiNetworkRequestBeacon(stat.mUrl);
                addUnfinishedBeacon(con, beacon);
            }
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured while obtaining a beacon. This should never happen!");
            e.printStackTrace();
        }
        return beacon;
    }

    /**
     * Registers a beacon as unfinished for the given connection key.
     *
     * @param path   the connection key
     * @param beacon the unfinished beacon
     */
    @AkamaiInternal
    @Keep
    public void addUnfinishedBeacon(Object path, MPApiNetworkRequestBeacon beacon) {
        MPBeaconCollector.sharedInstance().addUnfinishedBeacon(path, beacon);
    }

    /**
     * Get the unfinished beacon for a specified connection key.
     *
     * @param path the connection key
     */
    private MPApiNetworkRequestBeacon getUnfinishedBeaconForKey(Object path) {

        MPApiNetworkRequestBeacon beacon = null;
        MPBeacon tempBeacon = MPBeaconCollector.sharedInstance().getUnfinishedBeaconForKey(path);

        if (tempBeacon != null) {
            // The unchecked cast throws ClassCastException if the key maps to a beacon of another
            // type.
            beacon = (MPApiNetworkRequestBeacon) tempBeacon;
        }

        return beacon;
    }

    /**
     * Get the network error code based on the exception type.
     */
    public static int getErrorCodeFromException(Exception e) {
        return MPNetworkErrorType.getNetworkErrorTypeFor(e).getErrorCode();
    }

}

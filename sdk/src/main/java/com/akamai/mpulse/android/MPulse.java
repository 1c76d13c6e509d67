package com.akamai.mpulse.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.akamai.android.AkaOptions;
import com.akamai.android.annotations.AkamaiInternal;
import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.akamai.mpulse.android.beacons.MPAppLaunchBeacon;
import com.akamai.mpulse.android.demographics.MPDemographics;
import com.akamai.mpulse.android.filter.CallableFilterMatcher;
import com.akamai.mpulse.android.filter.MPFilterManager;
import com.akamai.mpulse.android.filter.MPPatternFilterGeneric;
import com.akamai.mpulse.android.obfuscate.MPURLQueryStringObfuscator;
import com.akamai.mpulse.core.MPNotificationCenter;
import com.akamai.mpulse.core.MPulseInternal;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPulseSettings;
import com.akamai.mpulse.core.filter.MPFilterResult;
import com.akamai.mpulse.core.session.MPSession;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Main MPulse API entry protocol.
 * <p>
 * Define the public API for MPulse views and provide methods to initialize MPulse as well
 * as manage and configure global MPulse behavior.
 */

@Keep
@PublicApi
public class MPulse extends MPulseInternal implements MPNotificationCenter.MPNotificationCenterObserver {

    private static final String LOG_TAG = "MPulse (Android)";
    private boolean _hasSentAppLaunch = false;

    /**
     * Access the MPulse shared instance.
     * <p>
     * On first access the instance is created, registered for session id refresh
     * notifications and the library name, filter manager and URL obfuscator are configured.
     * Access is thread safe.
     *
     * @return the shared MPulse instance
     */
    @PublicApi
    @Keep
    public static MPulse sharedInstance() {

        // Creation and one-time setup share the core lock, so concurrent first calls register the
        // observer and filter manager only once.
        synchronized (MPulseInternal.sharedLockObject) {
            if (mPulseInstance == null) {
                mPulseInstance = new MPulse();

                //register observer on session id refresh notification
                MPNotificationCenter.defaultCenter().addObserver(mPulseInstance, MPSession.SESSION_ID_REFRESHED);

                MPFilterManager filterManager = null;

                try {
                    MPConfig.sharedInstance().setLibraryName("android");
                    filterManager = new MPFilterManager();
                    MPConfig.sharedInstance().setFilterManager(filterManager);
                    MPBeaconCollector.sharedInstance().addBeaconObfuscator(new MPURLQueryStringObfuscator());
                } catch (Exception e) {
                    Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to set library name. Exception occurred.", e);
                }

                //Initialize Demographics
                MPDemographics.sharedInstance();

            }
        }

        return (MPulse) mPulseInstance;
    }

    /**
     * Releases the shared instance so that the next call to sharedInstance() creates a new one.
     */

    @PublicApi
    @Keep
    public static void dispose() {
        synchronized (sharedLockObject) {
            // Only the reference is cleared; the observer registered on the old instance is not
            // removed here, so the next sharedInstance registers a fresh one alongside it.
            mPulseInstance = null;
        }
    }

    /**
     * Initialize the Mobile Library with the API key and server URL configured in the Akamai options.
     *
     * @param akaOptions the configured Akamai options
     * @param context
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    static MPulse initializeWithAPIKey(AkaOptions akaOptions, Context context) {
        // Missing keys give null; a null or malformed server URL leaves baseURL null, and the
        // four-argument overload then falls back to the default config URL.
        String apiKey = akaOptions.getValue("com_akamai_mpulse_license_key");
        String baseURLStr = akaOptions.getValue("com_akamai_mpulse_server_url");
        URL baseURL = null;
        try {
            if (baseURLStr != null) {
                baseURL = new URL(baseURLStr);
            }

        } catch (MalformedURLException e) {
            Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Failed to initialize URL from configured Akamai mPulse Server URL");
        }
        return initializeWithAPIKey(apiKey, baseURL, context, null);
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key.
     * <p>
     * This must be called before used.
     *
     * @param apiKey
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey) {
        // With a null context, an MPContext set up earlier is left as it is.
        return initializeWithAPIKey(apiKey, null, null, null);
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key and an optional
     * custom configuration settings (such as maxQueueSize).
     * <p>
     * This must be called before used.
     *
     * @param apiKey the String API key for the Akamai mPulse service
     * @param settings optional configuration settings for the library, or null
     * for defaults
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, MPulseSettings settings) {
        return initializeWithAPIKey(apiKey, null, null, settings);
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key and URL.
     * <p>
     * This must be called before used.
     *
     * @param apiKey  the String API key for the Akamai mPulse service
     * @param baseURL The Akamai mPulse server URL
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, URL baseURL) {
        return initializeWithAPIKey(apiKey, baseURL, null, null);
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key and context
     * activity.
     * <p>
     * This must be called before used.
     *
     * @param apiKey  the String API key for the Akamai mPulse service
     * @param context The context activity
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, Context context) {
        return initializeWithAPIKey(apiKey, null, context, null);
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key, URL and current
     * context view.
     * <p>
     * This must be called before used.
     *
     * @param apiKey  the String API key for the Akamai mPulse service
     * @param baseURL The Akamai mPulse server URL
     * @param context  The context activity
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, URL baseURL, Context context) {
        return initializeWithAPIKey(apiKey, baseURL, context, null);

    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key, current visible context view,
     * and an optional custom configuration settings (such as maxQueueSize), using the default server URL.
     * <p>
     * This must be called before used.
     *
     * @param apiKey   the String API key for the Akamai mPulse service
     * @param context  current visible context view
     * @param settings optional configuration settings for the library, or null
     *                 for defaults
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, Context context, MPulseSettings settings) {
        // Returns null only if the fixed default URL fails to parse; otherwise this matches
        // passing a null baseURL to the four-argument overload.
        MPulse mPulseInstance = null;

        try {
            URL baseURL = new URL(DEFAULT_MPULSE_SERVER_URL);
            mPulseInstance = initializeWithAPIKey(apiKey, baseURL, context, settings);
        } catch (MalformedURLException e) {
            Logger.e("AkaSdkLogger-mpulse", "MPulse (Android) Failed to initialize mPulse due to a malformed Server URL", e);
        }

        return mPulseInstance;
    }

    /**
     * Initialize the Akamai Mobile Library with your Akamai mPulse API key, URL, current visible context view,
     * and an optional custom configuration settings (such as maxQueueSize)
     * <p>
     * This must be called before used.
     *
     * @param apiKey   the String API key for the Akamai mPulse service
     * @param baseURL  The Akamai mPulse server URL, or null for the default
     * @param context  current visible context view
     * @param settings optional configuration settings for the library, or null
     *                 for defaults
     */
    @Deprecated
    @AkamaiInternal
    @Keep
    public static MPulse initializeWithAPIKey(String apiKey, URL baseURL, Context context, MPulseSettings settings) {
        // The context is stored before the shared instance is created so that demographics set up
        // inside sharedInstance can find it.
        if (context != null) {
            MPContext.initializeWithContext(context);
        }
        MPulse.sharedInstance();
        // Any failure in core initialization is logged and swallowed; the caller still receives
        // the shared instance, which may not be configured.
        try {
            URL configURL = baseURL;
            if (configURL == null) {
                configURL = new URL(DEFAULT_MPULSE_SERVER_URL);
            }
            MPulseInternal.initializeWithAPIKey(apiKey, configURL, settings);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to initialize. Exception occurred.", e);
        }
        return (MPulse) mPulseInstance;
    }

    /**
     * Shuts down the library and releases the shared instance.
     * <p>
     * The module can be initialized again after shutdown.
     */
    @PublicApi
    @Keep
    public static void shutdown() {
        // Core shutdown runs before the reference is released, so the instance being shut down is
        // still the shared one during shutdown.
        MPulseInternal.shutdown();
        MPulse.dispose();
    }

    /**
     * Shuts down the library with the given data timeout and releases the shared instance.
     * <p>
     * The module can be initialized again after shutdown.
     *
     * @param dataTimeout the data timeout value passed on to the core shutdown
     */
    @PublicApi
    @Keep
    public static void shutdown(int dataTimeout) {
        MPulseInternal.shutdown(dataTimeout);
        MPulse.dispose();
    }

    /**
     * Adds a black list filter that matches network request beacons whose URL matches
     * the pattern, in order to suppress reporting those beacons.
     * <p>
     * @param pattern    a regex pattern used to match against the URL
     */
    @PublicApi
    @Keep
    public void addUrlBlackListFilter(String pattern)
    {
        addUrlBlackListFilter(pattern, null);
    }
    
    
    /**
     * Adds a black list filter that matches network request beacons whose URL matches
     * the pattern, in order to suppress reporting those beacons. A matching beacon gets the
     * filter's view group, if it has one.
     * <p>
     * @param pattern       a regex pattern used to match against the URL
     * @param filterName    Unique Key value to identify filter
     */
    @PublicApi
    @Keep
    public void addUrlBlackListFilter(String pattern, String filterName)
    {
        // A blacklist match means the beacon is suppressed. Non-network beacons, null or empty
        // URLs and pattern errors all yield an unmatched result, so they are never suppressed by
        // this filter.
        CallableFilterMatcher urlBlackListFilter = new CallableFilterMatcher() {

                    public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric genericFilter)
                    {
                        MPFilterResult filterResult = new MPFilterResult();
                        if (beacon instanceof MPApiNetworkRequestBeacon) {
                            MPApiNetworkRequestBeacon networkRequestBeacon = (MPApiNetworkRequestBeacon)beacon;
                            if (networkRequestBeacon.getUrl() != null && !networkRequestBeacon.getUrl().equals("")) {
                                try {
                                    String urlValue = networkRequestBeacon.getUrl();
                                    if (genericFilter.getPattern().matcher(urlValue).matches() == false) {
                                        return filterResult;
                                    }
                                    filterResult.setMatched(true);
                                    // An empty view group is treated like none, so it never
                                    // overwrites a group set by other filters.
                                    if (genericFilter.getViewGroup() != null && !genericFilter.getViewGroup().equals("")) {
                                        filterResult.setViewGroup(genericFilter.getViewGroup());
                                    }
                                }
                                catch (Exception ex) {
                                    // Exceptions are logged at debug level only and the beacon is
                                    // treated as not matched.
                                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to run URLBlackListFilter: " + genericFilter.getFilterName() + " with exception: " + ex.getMessage());
                                }
                            }
                        }
                        return filterResult;
                    }
                };
        // The filter name doubles as the view group argument and the key; with the one-argument
        // overload all three are null.
        MPPatternFilterGeneric filter = new MPPatternFilterGeneric(filterName, pattern, filterName, urlBlackListFilter);
        this.getFilterManager().addUserBlackListFilter(filterName, filter);
    }

    /**
     * Adds a white list filter that matches network request beacons whose URL matches
     * the pattern, in order to include those beacons.
     *
     * @param pattern     a regex pattern used to match against the URL
     */
    public void addUrlWhiteListFilter(String pattern)
    {
        addUrlWhiteListFilter(pattern, null);
    }


    /**
     * Adds a white list filter that matches network request beacons whose URL matches
     * the pattern, in order to include those beacons. A matching beacon gets the
     * filter's view group, if it has one.
     *
     * @param pattern     a regex pattern used to match against the MPApiNetworkRequestBeacon.URL
     * @param filterName  Unique Key value to identify filter
     */
    @PublicApi
    @Keep
    public void addUrlWhiteListFilter(String pattern, String filterName)
    {
        // Same checks as the blacklist filter, but a match marks the beacon for inclusion. A
        // beacon that is not a network request or has no URL is never matched.
        CallableFilterMatcher urlWhiteListFilter = new CallableFilterMatcher() {

                    public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric genericFilter)
                    {
                        MPFilterResult filterResult = new MPFilterResult();
                        if (beacon instanceof MPApiNetworkRequestBeacon) {
                            MPApiNetworkRequestBeacon networkRequestBeacon = (MPApiNetworkRequestBeacon)beacon;
                            if (networkRequestBeacon.getUrl() != null && !networkRequestBeacon.getUrl().equals("")) {
                                try {
                                    String urlValue = networkRequestBeacon.getUrl();
                                    if (genericFilter.getPattern().matcher(urlValue).matches()) {
                                        if (genericFilter.getViewGroup() != null && !genericFilter.getViewGroup().equals("")) {
                                            filterResult.setViewGroup(genericFilter.getViewGroup());
                                        }
                                        filterResult.setMatched(true);
                                    }
                                }
                                catch (Exception ex) {
                                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to run URLWhiteListFilter: " + genericFilter.getFilterName() + " with exception: " + ex.getMessage());
                                }
                            }
                        }
                        return filterResult;
                    }
                };
        // Passing filterName as the view group means a matching beacon is grouped under the
        // filter's own name when one is given.
        MPPatternFilterGeneric filter = new MPPatternFilterGeneric(filterName, pattern, filterName, urlWhiteListFilter);
        this.getFilterManager().addUserWhiteListFilter(filterName, filter);
    }

    /**
     * Adds a view group filter to the filter manager.
     *
     * @param pattern      a regex pattern used to match beacons
     * @param filterName   Unique Key value to identify filter
     * @param viewGroup    The view grouping to assign to matching beacons
     */
    @PublicApi
    @Keep
    public void addViewGroupFilter(String pattern, String filterName, String viewGroup)
    {
        ((MPFilterManager)this.getFilterManager()).addViewGroupFilter(filterName, pattern, viewGroup);
    }

    @Override
    @PublicApi
    @Keep
    public void onNotification(MPNotificationCenter.MPNotification notification) {
        super.onNotification(notification);
        // The first session id refresh after this instance is created sends the app launch beacon;
        // the flag keeps later refreshes from sending it again. A new instance after dispose
        // starts with the flag cleared.
        if (_hasSentAppLaunch == false && notification != null && notification.getName() != null && notification.getName().equals(MPSession.SESSION_ID_REFRESHED)) {
            _hasSentAppLaunch = true;
            MPAppLaunchBeacon.sendBeacon();
        }
    }
}

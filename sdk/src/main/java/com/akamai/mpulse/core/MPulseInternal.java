package com.akamai.mpulse.core;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.AkaCommon;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.intercept.MPInterceptDelegate;
import com.akamai.mpulse.core.beacons.MPApiCustomMetricBeacon;
import com.akamai.mpulse.core.beacons.MPApiCustomTimerBeacon;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigDimension;
import com.akamai.mpulse.core.config.MPConfigPageParams;
import com.akamai.mpulse.core.config.MPulseSettings;
import com.akamai.mpulse.core.filter.MPFilterManager;
import com.akamai.mpulse.core.session.MPSession;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MPulse internal mPulse controller object that provides initialization, configuration, network/timer/metric instrumentation capabilities.
 */
@PublicApi
@Keep
public class MPulseInternal extends MPulseBase implements AkaCommon.AkaCommonInitialization, MPNotificationCenter.MPNotificationCenterObserver
{
    /**
     * Runs once when the class is loaded, before any instance exists, so the build line is logged
     * even if initialization is never called.
     */
    static
    {
        Logger.i("AkaSdkLogger-mpulse", MPulseInternal.LOG_TAG + " mPulse Java API build: " + MPulseInternal.MPULSE_BUILD_VERSION_NUMBER);
        Logger.i("AkaSdkLogger-mpulse", MPulseInternal.LOG_TAG + " mPulse initialized.");
    }

    private static final String LOG_TAG = "MPulseInternal";
    public static final String MPULSE_BUILD_VERSION_NUMBER = "21.40.2";

    static final long ACTION_TIMEOUT_DEFAULT = 1000;
    static final int MAX_ACTION_RESOURCES_DEFAULT = 250;
    static final MPulseSettings.ActionCollectionBehavior ACTION_COLLECTION_BEHAVIOR_DEFAULT = MPulseSettings.ActionCollectionBehavior.TIMEOUT;

    private Map<String, MPApiCustomTimerBeacon> _customTimerDictionary;

    private String _viewGroup;
    private String _abTest;
    private long _actionTimeout = ACTION_TIMEOUT_DEFAULT;
    private int _maxActionResources = MAX_ACTION_RESOURCES_DEFAULT;
    private MPulseSettings.ActionCollectionBehavior _actionCollectionBehavior = ACTION_COLLECTION_BEHAVIOR_DEFAULT;

    // Custom dimension values, stored at their config index
    private String[] _customDimensions = new String[MPConfigDimension.MAX];
    // Hold set dimensions until config is loaded, then apply
    private Map<String, String> _deferredCustomDimensions = new HashMap<>();
    // Synchronize the access and modification of current set and deferred set custom dimensions
    private final Object _dimensionsLockObject = new Object();

    /**
     * Guards _initialized, _apiKey and _threadExecutionScheduler so that initialize and shutdown
     * never interleave.
     */
    private static final Object _initializeLockObject = new Object();
    private static String _apiKey = "";
    // keep a reference to the thread scheduler so that it can be shutdown
    private static ExecutorService _threadExecutionScheduler = null;

    /**
     * Set true only at the end of a first initialization and reset to false by shutdown, so
     * initializing again after shutdown rebuilds the scheduler and singletons.
     */
    protected static boolean _initialized = false;

    /**
     * Protected constructor, use sharedInstance
     */
    protected MPulseInternal() {
        super();
        _customTimerDictionary = new HashMap<>();
        _viewGroup = "";
        _abTest = "";

        _actionCollectionBehavior = ACTION_COLLECTION_BEHAVIOR_DEFAULT;
        _actionTimeout = ACTION_TIMEOUT_DEFAULT;
        _maxActionResources = MAX_ACTION_RESOURCES_DEFAULT;

        // Registers for config refreshes so that dimensions deferred before the config arrived are
        // applied in onNotification.
        MPNotificationCenter.defaultCenter().addObserver(this, MPConfig.BOOMERANG_CONFIG_REFRESHED);
        AkaCommon.addListener(this);
    }

    @PublicApi
    @Keep
    public static MPulseBase initializeWithAPIKey(final String apiKey, final URL serverUrl, final MPulseSettings settings)
    {
        // A second call while initialized never creates a new scheduler; it only updates the key,
        // server URL, dimensions and settings on the existing instance.
        synchronized (_initializeLockObject) {
            if(_initialized) {
                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Already initialized");
                // A null key on a repeat call keeps the current key; the equality check runs on
                // _apiKey first, which is never null.
                if (!_apiKey.equals(apiKey) && apiKey !=null) {
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Updating API Key");
                    _apiKey = apiKey;
                    mPulseInstance.setAPIKey(_apiKey);
                }

                try {
                    MPConfig.sharedInstance().setMPulseServerURL(serverUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // updateSettings below also applies the custom dimensions, so on this path they
                // are set twice with the same values.
                updateDimensions(mPulseInstance, settings);

                mPulseInstance.updateSettings(settings);

                return mPulseInstance;
            }

            // Must exist before setAPIKey, which refuses to run and only logs a warning while the
            // scheduler is null or shut down.
            _threadExecutionScheduler = Executors.newSingleThreadScheduledExecutor();
            synchronized (sharedLockObject) {
                if (mPulseInstance == null) {
                    mPulseInstance = new MPulseInternal();
                }
            }

            try {
                MPConfig.sharedInstance().setMPulseServerURL(serverUrl);
                MPBeaconCollector.sharedInstance();

                // With a null key the settings are not applied here; a later initialize call with
                // a key takes the already-initialized path and applies them.
                if (apiKey != null) {
                    // Recorded so that a repeat call with the same key is not taken as a new key.
                    _apiKey = apiKey;
                    mPulseInstance.setAPIKey(apiKey);
                    // if called with null APIKey set up later
                    mPulseInstance.updateSettings(settings);
                }
            } catch (Exception e) {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to initialize mPulse Mobile with API Key. Exception occurred.", e);
            }

            // Set even when the try block failed, so a failed first attempt is not retried by the
            // same call path.
            _initialized = true;
        }

        return mPulseInstance;
    }

    @PublicApi
    @Keep
    public static MPulseBase initializeWithAPIKey(final String apiKey, final URL serverUrl)
    {
        return initializeWithAPIKey(apiKey, serverUrl, null);
    }

    @PublicApi
    @Keep
    public static void shutdown() {
        try {
            // Allows one beacon interval plus 5 seconds for pending beacons; for example, an
            // interval of 60 gives a 65 second limit.
            shutdown((int) MPConfig.sharedInstance().getBeaconInterval() + 5);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Config shutdown failed.", e);
        }
    }

    @PublicApi
    @Keep
    public static void shutdown(int maxTimeoutSeconds)
    {
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Shutting down");
        synchronized (_initializeLockObject) {
            // stop any background tasks and shutdown required singletons
            if (_threadExecutionScheduler != null) {
                _threadExecutionScheduler.shutdownNow();
                _threadExecutionScheduler = null;
            }

            if (MPNotificationCenter.defaultCenter() != null) {
                // Removes every observer, including this instance, so deferred dimensions are no
                // longer applied after shutdown.
                MPNotificationCenter.defaultCenter().clearObservers();
            }

            // The collector goes first: its pending send needs the config's beacon URL and the
            // started session.
            if (MPBeaconCollector.sharedInstance() != null) {
                MPBeaconCollector.sharedInstance().shutdown(maxTimeoutSeconds);
                MPBeaconCollector.dispose();
            }

            try {
                if (MPConfig.sharedInstance() != null) {
                    // Refresh is disabled before the config shuts down so no new refresh is
                    // started while it is being disposed.
                    MPConfig.sharedInstance().setRefreshDisabled(true);
                    MPConfig.sharedInstance().shutdown();
                    MPConfig.dispose();
                }
            } catch (Exception e) {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Config shutdown failed.", e);
            }

            MPSession.dispose();
            _initialized = false;
        }
    }

    /**
     * Updates the dimensions for the views.
     * @param mPulseBase  The mPulse object used for sending beacons.
     * @param settings    The mPulse settings to be used for setting the dimensions.
     */
    private static void updateDimensions(MPulseBase mPulseBase, final MPulseSettings settings)
    {
        // Null settings, a null map or an empty map leave the current dimensions unchanged.
        if (settings == null || settings.getCustomDimensions() == null || settings.getCustomDimensions().size() <= 0) {
            return;
        }

        for (Map.Entry<String, String> dimension : settings.getCustomDimensions().entrySet()) {
            // Each entry goes through setDimension, so an empty value clears the dimension and an
            // unknown name is logged and ignored.
            mPulseBase.setDimension(dimension.getKey(), dimension.getValue());
        }
    }

    /**
     * Applies the given settings.
     * @param settings  The mPulse settings to be applied.
     */
    @Override
    public void updateSettings(final MPulseSettings settings) {
        // A null settings object changes nothing.
        if(settings == null) return;

        try{
            if(settings.getViewGroup() != null && !settings.getViewGroup().equals("")){
                mPulseInstance.setViewGroup(settings.getViewGroup());
            }
            if(settings.getABTest() != null && !settings.getABTest().equals("")){
                mPulseInstance.setABTest(settings.getABTest());
            }

            updateDimensions(mPulseInstance, settings);

            final MPConfig config = MPConfig.sharedInstance();
            if (config !=null) {
                MPConfigPageParams.NetworkRequestFilterOptions opt = settings.getNetworkRequestFilterOptions();
                if(opt != null) {
                    if (opt == MPConfigPageParams.NetworkRequestFilterOptions.ALL) {
                        config.enableNetworkMonitoring();
                    } else if (opt == MPConfigPageParams.NetworkRequestFilterOptions.MATCH) {
                        config.enableFilteredNetworkMonitoring();
                    } else if (opt == MPConfigPageParams.NetworkRequestFilterOptions.NONE) {
                        config.disableNetworkMonitoring();
                    }
                }

                // Null means no preference, so the config value is left as it is.
                if(settings.stripQueryString() != null && config.stripQueryString() != settings.stripQueryString()) {
                    config.setStripQueryString(settings.stripQueryString());
                }
            }

            // A non-null map replaces all user blacklist filters; an empty map clears them. The
            // map keys are not used, only the values.
            if(settings.getBlacklistFilters() != null){
                MPConfig.sharedInstance().getFilterManager().clearUserBlackListFilters();
                for(String filter: settings.getBlacklistFilters().keySet()){
                    MPConfig.sharedInstance().getFilterManager().addUserBlackListFilter(null, settings.getBlacklistFilters().get(filter));
                }
            }

            // Same replace-all rule as the blacklist above, for user whitelist filters.
            if(settings.getWhitelistFilters() != null){
                MPConfig.sharedInstance().getFilterManager().clearUserWhiteListFilters();
                for(String filter: settings.getWhitelistFilters().keySet()){
                    MPConfig.sharedInstance().getFilterManager().addUserWhiteListFilter(null, settings.getWhitelistFilters().get(filter));
                }
            }

            if(settings.getActionCollectionBehavior() != null) {
                mPulseInstance.setActionCollectionBehavior(settings.getActionCollectionBehavior());
            }

            if(settings.getActionTimeout() != null) {
                mPulseInstance.setActionTimeout(settings.getActionTimeout());
            }

            if(settings.getActionMaxResources() != null) {
                mPulseInstance.setActionMaxResources(settings.getActionMaxResources());
            }
        } catch(Exception e){
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to apply settings:", e);
        }
    }

    /**
     * Every timer, metric and dimension call returns early when this is false.
     */
    public boolean isInstanceInitialized() {
        if (MPulseInternal.sharedInstance() == null) {
            return false;
        }

        return true;
    }

    /**
     * @return  The view group.
     */
    @Override
    public String getViewGroup() {
        return _viewGroup;
    }

    /**
     * @param viewGroup The view group.
     */
    @Override
    public void setViewGroup(String viewGroup) {
        _viewGroup = viewGroup;
    }

    /**
     * Empties the view group.
     */
    @Override
    public void resetViewGroup() {
        _viewGroup = "";
    }

    /**
     * @return  Maximum number of milliseconds action waits for resources to complete before generating an action beacon.
     */
    @Override
    public long getActionTimeout() {
        return _actionTimeout;
    }

    /**
     * @param timeout   Maximum number of milliseconds action waits for resources to complete before generating an action beacon.
     */
    @Override
    public void setActionTimeout(long timeout) {
        _actionTimeout = timeout;
    }

    /**
     * @return  Maximum number of resources an action will process before sending an action beacon.
     */
    @Override
    public int getActionMaxResources() {
        return _maxActionResources;
    }

    /**
     * @param maxResources   Maximum number of resources an action will process before sending an action beacon.
     */
    @Override
    public void setActionMaxResources(int maxResources) {
        _maxActionResources = maxResources;
    }

    /**
     * @return Behavior upon which end of action will be calculated.
     */
    @Override
    @PublicApi
    @Keep
    public MPulseSettings.ActionCollectionBehavior getActionCollectionBehavior() {
        return _actionCollectionBehavior;
    }

    /**
     * @param behavior   Set the end of action behavior.
     */
    @Override
    public void setActionCollectionBehavior(MPulseSettings.ActionCollectionBehavior behavior) {
        _actionCollectionBehavior = behavior;
    }

    /**
     * Enables sending of mPulse Mobile beacons.
     */
    @Override
    @Keep
    @PublicApi
    public void enable() {
        try {
            MPConfig.sharedInstance().setUserEnabledBeacons(true);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to enable mPulse Mobile. Exception occurred.", e);
        }
    }

    /**
     * Disables sending of mPulse Mobile beacons.
     */
    @Override
    @Keep
    @PublicApi
    public void disable() {
        try {
            MPConfig.sharedInstance().setUserEnabledBeacons(false);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to disable mPulse Mobile. Exception occurred.", e);
        }
    }

    /**
     * Starts a custom timer.
     *
     * <p>Same as <code>startTimer(String name, MPulseMetricTimerOptions opts)</code> with default options.
     *
     * @param name The timer name.
     * @return  The timerKey if the new timer was successfully started.
     * @return  An empty string or null value if an error has occurred.
     */
    @Override
    @PublicApi
    @Keep
    public String startTimer(String name) {
        return startTimer(name, null);
    }

    /**
     * Starts a custom timer.
     *
     * @param name The timer name.
     *
     * @param opts Options specifying alternate behaviors to utilize when the new timer is started while an action is in progress.
     *             <code>onActionDuplicate</code> - Details the action to be take when an action with the specified name has already been started.
     *             <code>duringAction</code> - be overridden to send a normal beacon while an action is in progress.
     *
     * @return  The timerKey value if the new timer was successfully started.
     * @return  An empty string or null value if an error has occurred.
     */
    @Override
    @PublicApi
    @Keep
    public String startTimer(String name, MPulseMetricTimerOptions opts) {
        try {
            // An empty string marks that the instance is not ready; null marks that an exception
            // occurred.
            if(!isInstanceInitialized()) return "";

            MPApiCustomTimerBeacon timer = new MPApiCustomTimerBeacon(name, opts);
            // A random UUID suffix gives each call its own key, so two timers with the same name
            // can run at once.
            String timerKey = name + "-" + UUID.randomUUID();

            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " TimerKey " + timerKey);

            _customTimerDictionary.put(timerKey, timer);

            return timerKey;
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to start Timer. Exception occurred.", e);
            return null;
        }
    }

    /**
     * Cancels a custom timer.
     *
     * Stops the timer matching the timerKey and removes it from internal data structures without sending a beacon.
     *
     * @param timerKey     Value received while executing <code>startTimer</code> method.
     */
    @Override
    @PublicApi
    @Keep
    public void cancelTimer(String timerKey) {
        try{
            if(!isInstanceInitialized()) return;

            // An unknown or already stopped key does nothing.
            _customTimerDictionary.remove(timerKey);
        } catch (Exception e){
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to cancel Timer. Exception occurred.", e);
        }
    }

    /**
     * Stops a custom timer started with <code>startTimer(String)</code> method.
     *
     * <p>Stops the timer matching the timerKey and removes it from internal data structures.
     *
     * @param timerKey     Value received while executing <code>startTimer</code> method.
     * @param updateDims   Force timer to update dimensions before stopping.
     */
    @Override
    @PublicApi
    @Keep
    public void stopTimer(String timerKey, boolean updateDims) {
        try{
            if(!isInstanceInitialized()) return;

            MPApiCustomTimerBeacon timer = _customTimerDictionary.get(timerKey);
            // An unknown key, or a key already stopped or cancelled, is ignored, so stopping twice
            // sends only one beacon.
            if (timer != null){
                if (updateDims){
                    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Updating dimensions for " + timerKey);
                    timer.updatePageDimensions();
                }
                // The beacon is ended before its key is removed from the map.
                timer.endTimer();
                _customTimerDictionary.remove(timerKey);
            }
        } catch (Exception e){
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to stop Timer. Exception occurred.", e);
        }
    }

    /**
     * Stops a custom timer started with <code>startTimer(String)</code> method without overwriting dimensions.
     *
     * <p>Stops the timer matching the timerKey and removes it from internal data structures.
     *
     * @param timerKey     Value received while executing <code>startTimer</code> method.
     */
    @Override
    @PublicApi
    @Keep
    public void stopTimer(String timerKey) {
        stopTimer(timerKey, false);
    }

    /**
     * Sends a custom timer.
     *
     * This method provides a quick interface for an application to send a timer.
     *
     * @param name     Timer name
     * @param duration Time measurement to be sent out
     */
    @Override
    @PublicApi
    @Keep
    public void sendTimer(String name, long duration) {
        sendTimer(name, duration, null);
    }

    /**
     * Sends a custom timer.
     *
     * This method provides a quick interface for an application to send a timer.
     *
     * @param name     Timer name
     * @param duration Time measurement to be sent out, capped at <code>Integer.MAX_VALUE</code>
     *
     * @param opts Options specifying alternate behaviors to utilize when the new timer is started while an action is in progress.
     *             <code>onActionDuplicate</code> - Details the action to be take when an action with the specified name has already been started.
     *             <code>duringAction</code> - be overridden to send a normal beacon while an action is in progress.
     */
    @Override
    @PublicApi
    @Keep
    public void sendTimer(String name, long duration, MPulseMetricTimerOptions opts) {
        try{
            if(!isInstanceInitialized()) return;

            // The beacon takes an int duration, so larger values are clamped instead of wrapping
            // to a negative number when cast.
            if(duration > Integer.MAX_VALUE){
                duration = Integer.MAX_VALUE ;
            }

            // The beacon is not kept here; constructing it is the whole send.
            new MPApiCustomTimerBeacon(name, (int)duration, opts);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to send Timer. Exception occurred.", e);
        }
    }

    /**
     * Send a metric with a name and a value.
     * This method provides a quick interface for an application to send a metric.
     *
     * @param name     The name of the metric being beaconed.
     * @param metricValue The value for the metric.
     */
    @Override
    @PublicApi
    @Keep
    public void sendMetric(String name, Number metricValue) {
        sendMetric(name, metricValue, null);
    }

    /**
     * Send a metric with a name and a value.
     * This method provides a quick interface for an application to send a metric.
     *
     * @param name     The name of the metric being beaconed.
     * @param metricValue The value for the metric.
     *
     * @param opts Options specifying alternate behaviors to utilize when the new timer is started while an action is in progress.
     *             <code>onActionDuplicate</code> - Details the action to be take when an action with the specified name has already been started.
     *             <code>duringAction</code> - be overridden to send a normal beacon while an action is in progress.
     */
    @Override
    @PublicApi
    @Keep
    public void sendMetric(String name, Number metricValue, MPulseMetricTimerOptions opts) {
        try{
            if(!isInstanceInitialized()) return;

            new MPApiCustomMetricBeacon(name, metricValue, opts);
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to send metric. Exception occurred.", e);
        }
    }

    /**
     * Sets a custom dimension value.
     *
     * <p>Custom dimension indices are determined in the mPulse Config.
     *
     * @param name                 The name of the custom dimension.
     * @param value                The custom dimension value. A <code>null</code> or empty value removes the value.
     */
    @Override
    @PublicApi
    @Keep
    public void setDimension(String name, String value) {
        try {
            if(!isInstanceInitialized()) return;

            // The same lock is used in resetAllDimensions and onNotification, which read and
            // change the same collections.
            synchronized (_dimensionsLockObject) {
                MPConfigPageParams config = MPConfig.sharedInstance().getConfig();
                if (config != null) {
                    MPConfigDimension dimension = config.getDimension(name);
                    if (dimension != null) {
                        if ((value != null) && (value.length() > 0)) {
                            // The index comes from the config and must be below 10, the size of
                            // _customDimensions; a larger index throws and is logged by the catch
                            // below.
                            _customDimensions[dimension.getIndex()] = value;
                        } else {
                            // Clear the dimension
                            _customDimensions[dimension.getIndex()] = null;
                        }
                    } else {
                        Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Dimension '" + name + "' not found in config, ignoring");
                    }
                } else {
                    // Config not available yet defer dimensions till config is ready
                    if ((value != null) && (value.length() != 0)) {
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Deferring set Dimension, '" + name + "' = '" + value + "'");
                        _deferredCustomDimensions.put(name, value);
                    } else {
                        // Clearing a dim with a deferred value that has not been sent yet
                        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Deferred Dimension, '" + name + "' reset");
                        _deferredCustomDimensions.remove(name);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to set Dimension. Exception occurred.", e);
        }
    }

    /**
     * Resets a custom dimension value.
     *
     * @param name     The name of the custom dimension.
     */
    @Override
    @PublicApi
    @Keep
    public void resetDimension(String name) {
        setDimension(name, null);
    }

    /**
     * Resets all custom dimension values.
     *
     * <p>Deferred custom dimensions, set before the config was loaded, will be removed.
     */
    @Override
    @PublicApi
    @Keep
    public void resetAllDimensions(){
        synchronized (_dimensionsLockObject) {
            _deferredCustomDimensions.clear();
            for (int i = 0; i < _customDimensions.length; i++) {
                _customDimensions[i] = null;
            }
        }
    }

    /**
     * @return the custom dimension array.
     */
    @Override
    @PublicApi
    @Keep
    public String[] getDimensions(){
        // A copy is returned so callers cannot change the stored values.
        return _customDimensions.clone();
    }

    /**
     * @return the deferred custom dimension dictionary.
     */
    @Override
    @PublicApi
    @Keep
    public Map<String, String> getDeferredDimensions(){
        return new HashMap<>(_deferredCustomDimensions);
    }

    /**
     * Returns the mPulse API key.
     *
     * @return  The mPulse API key.
     */
    @Override
    @PublicApi
    @Keep
    public String getAPIKey() {
        try {
            return MPConfig.sharedInstance().getAPIKey();
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to get API Key. Exception occurred.", e);
            return null;
        }
    }

    /**
     * Sets the mPulse API key.
     *
     * <p>Set the API key and refresh the mPulse Config from the mPulse server.
     *
     * @param apiKey The mPulse API key.
     */
    @Override
    @PublicApi
    @Keep
    protected void setAPIKey(final String apiKey) {
        try {
            // Runs only between initialize and shutdown; otherwise it logs a warning and the key
            // stays unchanged.
            if (_threadExecutionScheduler == null
                || _threadExecutionScheduler.isShutdown()
                || _threadExecutionScheduler.isTerminated()) {
                throw new MPulseException("Cannot set API key during shutdown.");
            }
            // The session is created before the config request URL is built with the new key.
            MPSession.sharedInstance();
            final MPConfig config = MPConfig.sharedInstance();
            config.setAPIKey(apiKey);
            config.buildConfigRequestURL();

            // The refresh runs on the single background thread, so refreshes run one after another
            // in the order the keys were set.
            _threadExecutionScheduler.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        config.refresh();
                    } catch (Exception e) {
                        Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to refresh Config.", e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to set API Key. Exception occurred.", e);
        }
    }

    /**
     * Gets the server URL that is configured for beacons.
     *
     * @return  the server URL.
     */
    @Override
    @PublicApi
    @Keep
    public URL getServerURL() {
        try {
            return MPConfig.sharedInstance().getMPulseServerURL();
        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to get Server URL. Exception occurred.", e);
            return null;
        }
    }

    /**
     * Gets the AB test name.
     *
     * @return  the AB test name.
     */
    @Override
    @PublicApi
    @Keep
    public String getABTest() {
        return _abTest;
    }

    /**
     * Sets the AB test name.
     *
     * @param name The AB test name.
     */
    @Override
    @PublicApi
    @Keep
    public void setABTest(String name) {
        _abTest = name;
    }

    /**
     * Empties the AB test name.
     */
    @Override
    @PublicApi
    @Keep
    public void resetABTest() {
        _abTest = "";
    }

    /**
     * Disables network request monitoring.
     */
    @PublicApi
    @Keep
    public void disableNetworkMonitoring() {
        try {
            MPConfig.sharedInstance().disableNetworkMonitoring();
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured when disabling network monitoring", e);
        }
    }

    /**
     * Enables network request monitoring.
     */
    @PublicApi
    @Keep
    public void enableNetworkMonitoring() {
        try{
            MPConfig.sharedInstance().enableNetworkMonitoring();
        }
        catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured when enabling network monitoring", e);
        }
    }

    /**
     * Allows network requests to be filtered based on the filter manager rules
     */
    @PublicApi
    @Keep
    public void enableFilteredNetworkMonitoring() {
        try{
            MPConfig.sharedInstance().enableFilteredNetworkMonitoring();
        }catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured when enabling filtered network monitoring", e);
        }
    }

    /**
     * Returns the Filter Manager.
     */
    @PublicApi
    @Keep
    public MPFilterManager getFilterManager() {
        try {
            return MPConfig.sharedInstance().getFilterManager();
        }catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured when getting filtermanager instance", e);
        }

        return null;
    }

    /**
     * Clears all user blacklist filters.
     */
    @PublicApi
    @Keep
    public void clearBlackListFilters() {
        try {
            MPConfig.sharedInstance().getFilterManager().clearUserBlackListFilters();
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured clearing blacklist filters", e);
        }
    }

    /**
     * Clears all user whitelist filters.
     */
    @PublicApi
    @Keep
    public void clearWhiteListFilters() {
        try {
            MPConfig.sharedInstance().getFilterManager().clearUserWhiteListFilters();
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured clearing whitelist filters", e);
        }
    }

    /**
     * Starts an action with the default settings.
     */
    @Override
    @PublicApi
    @Keep
    public void startAction() {
        try {
            startAction(new MPulseSettings());
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured starting action", e);
        }
    }

    /**
     * Starts an action with a specific name.
     *
     * @param name    Assigns a name to an action.
     */
    @Override
    @PublicApi
    @Keep
    public void startAction(String name) {
        try {
            MPulseSettings settings = new MPulseSettings();
            settings.setActionName(name);
            startAction(settings);
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occurred starting an action", e);
        }
    }

    /**
     * Starts an action with the given settings.
     *
     * @param   settings  The settings for the action.
     */
    @Override
    @PublicApi
    @Keep
    public void startAction(MPulseSettings  settings) {
        try {
            MPBeaconCollector.sharedInstance().startAction(settings);
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occurred when starting action: " + settings.getActionName(), e);
        }
    }

    /**
     * Cancels and dismisses action and reset all its variables without generating an action beacon.
     */
    @Override
    @PublicApi
    @Keep
    public void cancelAction() {
        try {
            MPBeaconCollector.sharedInstance().cancelAction();
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occurred when cancelling action.", e);
        }
    }

    /**
     * Stops action and sends an action beacon.
     */
    @Override
    @PublicApi
    @Keep
    public void stopAction() {
        try {
            MPBeaconCollector.sharedInstance().stopAction(false);
        } catch (Exception e) {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured stopping action", e);
        }
    }

    @Override
    @PublicApi
    @Keep
    public void onNotification(MPNotificationCenter.MPNotification notification) {
        // Any other notification name is ignored.
        if(notification == null || !notification.getName().equals(MPConfig.BOOMERANG_CONFIG_REFRESHED)) {
            return;
        }

        // Taken as in setDimension and resetAllDimensions, since the app may change the same
        // collections on another thread.
        synchronized (_dimensionsLockObject) {
            if (!_deferredCustomDimensions.isEmpty()) {

                try {
                    MPConfigPageParams config = MPConfig.sharedInstance().getConfig();
                    if (config !=null) {
                        // Every deferred entry is removed once the config is available, whether it was
                        // applied or not; names missing from the config are dropped, not kept for a
                        // later refresh.
                        Iterator<Map.Entry<String, String>> i = _deferredCustomDimensions.entrySet().iterator();
                        while (i.hasNext()) {
                            Map.Entry<String, String> entry = i.next();
                            String key = entry.getKey();
                            MPConfigDimension dimension = config.getDimension(key);
                            if (dimension != null) {
                                _customDimensions[dimension.getIndex()] = entry.getValue();
                            } else {
                                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Dimension '" + key + "' not found in config, removing");
                            }
                            i.remove();
                        }
                    }
                } catch (Exception e) {
                    Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Applying deferred custom dimensions failed.", e);
                }
            }
        }
    }

    @PublicApi
    @Keep
    public void initializationStatus(boolean status) {
        // Called when the common SDK reports initialization; the status value is not checked.
        MPInterceptDelegate.sharedInstance().init();
    }
}

package com.akamai.mpulse.core;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.config.MPulseSettings;

import java.net.URL;
import java.util.Map;

/**
 * Base API class for mPulse data capture. The actual work is done by the
 * {@code MPulseInternal} instance returned from {@link #sharedInstance()}.
 */
@PublicApi
@Keep
public abstract class MPulseBase {


    /** Default mPulse Server URL to use for config file. */
    protected static final String DEFAULT_MPULSE_SERVER_URL = "https://c.go-mpulse.net/api/config.json";

    /**
     * This stays null until something assigns an instance, and nothing in this class does, so
     * callers of sharedInstance must check for null.
     */
    protected static MPulseInternal mPulseInstance = null;

    /**
     * Locking object shared by threads.
     */
    protected static final Object sharedLockObject = new Object();

    /**
     * This returns the field directly without taking sharedLockObject, so a thread may not see an
     * instance that another thread has just assigned.
     */
    @PublicApi
    @Keep
    public static MPulseBase sharedInstance() {
        // note this will return NULL if the instance has not yet been initialized
        return mPulseInstance;
    }

    /**
     * Starts data capture.
     */
    public abstract void enable();

    /**
     * Stops data capture.
     */
    public abstract void disable();


    /**
     * Starts the metric timer with the given timer name.
     * @param theTimerName - name of the timer to start.
     * @return the id for this timer.
     */
    public abstract String startTimer(final String theTimerName);

    /**
     * Starts the metric timer with the given timer name and options.
     * @param theTimerName - name of the timer to start.
     * @param theOptions the options of this timer.
     * @return the id for this timer.
     */
    public abstract String startTimer(final String theTimerName, MPulseMetricTimerOptions theOptions);

    /**
     * Updates the timer with the specified timer name and sets the next
     * {@code stopTimer(String)} method to be ignored for that timer name.
     * @param theTimerName - name of the timer to cancel.
     */
    public abstract void cancelTimer(String theTimerName);

    /**
     * Updates the timer with the specified timer name and stores the final
     * timer value.
     * @param theTimerName - name of the timer to stop.
     */
    public abstract void stopTimer(final String theTimerName);

    /**
     * Updates the timer with the specified timer name and stores the final
     * timer value with an option to send it with the next page api call.
     * @param theTimerName - name of the timer to stop.
     * @param theIsPageLevelOnly - set to true for the timer to wait until sent with the next page api call. set false
     * for the time to be sent immediately.
     */
    public abstract void stopTimer(final String theTimerName, boolean theIsPageLevelOnly);

    /**
     * Stores the timer duration.
     * @param theTimerName - name of the timer to send.
     * @param theTime - the timer duration.
     */
    public abstract void sendTimer(final String theTimerName, final long theTime);

    /*
     * Stores the timer duration with timer options.
     * @param theTimerName - name of the timer to send.
     * @param theTime - the timer duration.
     * @param theOptions - options of this timer.
    */
    public abstract void sendTimer(final String theTimerName, final long theTime, MPulseMetricTimerOptions theOptions);

    /**
     * Stores a metric with its value.
     * @param theMetricName - name of the metric to send.
     * @param theMetricValue - value of the metric to send.
     */
    public abstract void sendMetric(final String theMetricName, final Number theMetricValue);

    /**
     * Stores a metric with its value.
     * @param theMetricName - name of the metric to send.
     * @param theMetricValue - value of the metric to send.
     * @param theOptions - options of this metric
     */
    public abstract void sendMetric(final String theMetricName, final Number theMetricValue, MPulseMetricTimerOptions theOptions);

    /**
     * Stores the value of the custom dimension under the specified dimension name.
     * @param theDimensionName - name of the custom dimension to send the value under.
     * @param theDimensionValue - value to send.
     */
    public abstract void setDimension(final String theDimensionName, final String theDimensionValue);

    /**
     * Removes a specific custom dimension name-value pair.
     * @param theDimensionName - name of the custom dimension to remove.
     */
    public abstract void resetDimension(final String theDimensionName);

    /**
     * Removes all custom dimension name-value pairs.
     */
    public abstract void resetAllDimensions();

    /**
     * Provides a list of all currently specified dimension names.
     * This list does not include deferred dimensions.
     * @return the array of currently specified custom dimension names
     */
    public abstract String[] getDimensions();

    /**
     * Provides all currently specified deferred dimensions.
     * This does not include custom dimensions.
     *
     * @return The map of currently specified deferred dimensions.
     */
    public abstract Map<String, String> getDeferredDimensions();

    /**
     * Returns the view group name that will be applied to all metric timers sent by the native SDK.
     * @return the view group name.
     */
    public abstract String getViewGroup();

    /**
     * Sets the view group name that will be associated with each metric timer sent by the native SDK.
     * @param theName
     *            the new view group name
     */
    public abstract void setViewGroup(final String theName);

    /**
     * Base implementation of resetViewGroup() method.
     */
    public abstract void resetViewGroup();

    /**
     * Returns the current A/B test Name.
     * @return A/B test name.
     */
    public abstract String getABTest();

    /**
     * Sets the A/B test Name.
     * @param theName
     *         A/B test name to specify.
     */
    public abstract void setABTest(String theName);

    /**
     * Base implementation of resetABTest() method.
     */
    public abstract void resetABTest();

    /**
     * Returns the API key for the mPulse account data will be uploaded to.
     * @return mPulse API key.
     */
    public abstract String getAPIKey();

    /**
     * Method that concrete subclass implements, updating internal reference to the the APIKey
     *
     * @param theAPIKey the API Key
     */
    protected abstract void setAPIKey(String theAPIKey);


    /**
     * Returns the mPulse Config file server URL.
     * @return the mPulse URL.
     */
    public abstract URL getServerURL();

    /**
     * Returns the current action timeout length.
     * @return action timeout
     */
    public abstract long getActionTimeout();

    /**
     * Sets the length in milliseconds for the action timeout.
     *  An action will be limited to the actionTimeout timeframe.
     * @param theActionTimeout
     *            action timeout value you want to set to.
     */
    public abstract void setActionTimeout(long theActionTimeout);

    /**
     * Returns the current action maximum resource count.
     * @return the current maximum resource count
     */
    public abstract int getActionMaxResources();

    /**
     * Sets the number of maximum resource count.
     * An action will be limited to the actionMaxResources count.
     * @param theMaxResources
     *            set the maximum count for page resource.
     *
     */
    public abstract void setActionMaxResources(int theMaxResources);

    /**
     * Returns the current action collection behavior.
     * @return the currently active action collection behavior
     */
    public abstract MPulseSettings.ActionCollectionBehavior getActionCollectionBehavior();

    /**
     * Method for setting Action Collection behavior.
     *
     * @param theBehavior
     *  the action collection behavior to use.
     *
     */
    public abstract void setActionCollectionBehavior(MPulseSettings.ActionCollectionBehavior theBehavior);


    /**
     * Allows settings to be changed on the fly, based on the given mPulse
     * settings.
     *
     * @param theSettings
     *            - the mPulse settings that includes the values to set.
     *
     */
    public abstract void updateSettings(MPulseSettings theSettings);

    /**
     * Marks the start of an action.
     *
     * One of the appropriate cancelAction() or stopAction() needs to be called to match the "start".
     */
    public abstract void startAction();

    /**
    * Marks the start of the action with a name, which will be used as the page name.
    *
    * One of the appropriate cancelAction() or stopAction() needs to be called to match the "start".
    *
    * @param theActionName
    *            - name of the action to start.
    **/
    public abstract void startAction(final String theActionName);

    /**
     * Marks the start of an action using the given settings.
     *
     * @param theActionSettings
     *              - MPSettings object to overrider the global settings with the ones provided.
     **/
    public abstract void startAction(MPulseSettings theActionSettings);

    /**
     * Cancels the current action. Ensures that the next call to {@code stopAction()} is ignored.
     */
    public abstract void cancelAction();

    /**
     * Marks the end of the current action and stores the final action time.
     */
    public abstract void stopAction();

}

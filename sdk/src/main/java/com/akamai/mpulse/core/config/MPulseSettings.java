package com.akamai.mpulse.core.config;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.filter.MPFilter;

import java.util.HashMap;
import java.util.Map;

@PublicApi
@Keep
public class MPulseSettings {
    private static String LOG_TAG = "MPulseSettings";

    private Long _actionTimeout = null;
    /**
     * Stays null until set. While null, both shouldWaitForStop and shouldTimeoutForStop return
     * false.
     */
    private ActionCollectionBehavior _actionCollectionBehavior = null;
    private MPConfigPageParams.NetworkRequestFilterOptions _filterOptions = null;
    private String _actionName = null;
    private Map<String,String> _customDimensions = null;
    private HashMap<String,MPFilter> _blacklistFilters = null;
    private HashMap<String,MPFilter> _whitelistFilters = null;
    private String _viewGroup = null;
    private String _abTest = null;
    private Integer _maxActionResources = null;
    private Boolean _stripQueryString = null;

    @PublicApi
    @Keep
    public enum ActionCollectionBehavior {
        WAIT,
        TIMEOUT
    }

    /**
     * @return The action data collection behavior, a value from the enum
     *         MPulseSettings.ActionCollectionBehavior, or null if not set.
     */
    @PublicApi
    @Keep
    public ActionCollectionBehavior getActionCollectionBehavior() {
        return _actionCollectionBehavior;
    }

    /**
     * Sets the action data collection behavior.
     *
     * @param type - Specifies the action data collection behavior. One of the
     *                    following MPulseSettings.ActionCollectionBehavior enum values:
     *                    WAIT, TIMEOUT (null selects WAIT).
     */
    @PublicApi
    @Keep
    public void setActionCollectionBehavior(ActionCollectionBehavior type) {
        // Null is mapped to WAIT, so this setter never stores null.
        if (type == null) {
            _actionCollectionBehavior = ActionCollectionBehavior.WAIT;
        } else {
            _actionCollectionBehavior = type;
        }
    }

    /**
     * @return The action timeout.
     */
    @PublicApi
    @Keep
    public Long getActionTimeout() {
        return _actionTimeout;
    }

    /**
     * Sets the action timeout value.
     *
     * @param timeout - Specifies the action timeout; a value of 0 also
     *                        sets the action collection behavior to WAIT.
     */
    @PublicApi
    @Keep
    public void setActionTimeout(long timeout) {
        // if timeout provided is 0 then timeout doesn't take effect;
        // set default action behavior to wait
        if (timeout == 0) {
            // A zero timeout changes the behaviour to WAIT but is still stored as 0.
            setActionCollectionBehavior(ActionCollectionBehavior.WAIT);
        }

        _actionTimeout = timeout;
    }

    /**
     * Sets the custom action name.
     *
     * @param actionName - The action name.
     */
    @PublicApi
    @Keep
    public void setActionName(String actionName) {
        _actionName = actionName;
    }

    /**
     * @return The action name in string.
     */
    @PublicApi
    @Keep
    public String getActionName() {
        return _actionName;
    }

    /**
     * Sets the custom view group name.
     *
     * @param viewGroup - The view group.
     */
    @PublicApi
    @Keep
    public void setViewGroup(String viewGroup) {
        _viewGroup = viewGroup;
    }

    /**
     * @return The view group name in string.
     */
    @PublicApi
    @Keep
    public String getViewGroup() {
        return _viewGroup;
    }


    /**
     * Sets the custom abTest name.
     *
     * @param abTest - The abTest.
     */
    @PublicApi
    @Keep
    public void setABTest(String abTest) {
        _abTest = abTest;
    }

    /**
     * @return abTest name in string.
     */
    @PublicApi
    @Keep
    public String getABTest() {
        return _abTest;
    }

    /**
     * Sets a custom dimension as a key value pair.
     *
     * @param name - The custom dimension name.
     * @param value - The custom dimension value.
     */
    @PublicApi
    @Keep
    public void setCustomDimension(String name, String value) {
        // The map is created on first use, so the getter returns null until a dimension is set. A
        // repeated name replaces the earlier value.
        if (_customDimensions == null) {
            _customDimensions = new HashMap<String,String>();
        }

        _customDimensions.put(name, value);
    }

    /**
     * @return The customDimensions in Map<String, String>.
     */
    @PublicApi
    @Keep
    public Map<String, String> getCustomDimensions() {
        return _customDimensions;
    }

    /**
     * Enables network request monitoring for all requests.
     */
    @PublicApi
    @Keep
    public void enableNetworkMonitoring() {
        _filterOptions = MPConfigPageParams.NetworkRequestFilterOptions.ALL;
    }

    /**
     * Enables network request monitoring for matching requests.
     */
    @PublicApi
    @Keep
    public void enableFilteredNetworkMonitoring() {
        _filterOptions = MPConfigPageParams.NetworkRequestFilterOptions.MATCH;
    }

    /**
     * Disables network request monitoring for all requests.
     */
    @PublicApi
    @Keep
    public void disableNetworkMonitoring() {
        _filterOptions = MPConfigPageParams.NetworkRequestFilterOptions.NONE;
    }

    /**
     * Sets network request monitor options.
     *
     * @param options - The value to indicate the kind of monitoring to apply to network
     *                     requests.
     */
    @PublicApi
    @Keep
    public void setNetworkRequestFilterOptions(MPConfigPageParams.NetworkRequestFilterOptions options) {
        _filterOptions = options;
    }

    /**
     * Gets filter options for network requests.
     *
     * @return The value of the filter options used for monitoring network requests.
     */
    @PublicApi
    @Keep
    public MPConfigPageParams.NetworkRequestFilterOptions getNetworkRequestFilterOptions() {
        return _filterOptions;
    }

    @PublicApi
    @Keep
    public void setBlacklistFilters(HashMap<String,MPFilter> filters){
        // The map is stored as given, not copied, so later changes by the caller are seen here.
        _blacklistFilters = filters;
    }

    @PublicApi
    @Keep
    public HashMap<String,MPFilter> getBlacklistFilters(){
        return _blacklistFilters;
    }

    @PublicApi
    @Keep
    public void setWhitelistFilters(HashMap<String,MPFilter> filters){
        // The map is stored as given, not copied, so later changes by the caller are seen here.
        _whitelistFilters = filters;
    }

    @PublicApi
    @Keep
    public HashMap<String,MPFilter> getWhitelistFilters(){
        return _whitelistFilters;
    }

    @PublicApi
    @Keep
    public Integer getActionMaxResources(){ return _maxActionResources; }

    @PublicApi
    @Keep
    public void setActionMaxResources(int maxResources){ _maxActionResources = maxResources; }

    /***
     *
     * @return: true if an action should wait for a stop.
     */
    @PublicApi
    @Keep
    public boolean shouldWaitForStop() {
        // False when no behaviour has been set.
        return _actionCollectionBehavior == ActionCollectionBehavior.WAIT;
    }

    /***
     *
     * @return: true if an action should timeout for a stop.
     */
    @PublicApi
    @Keep
    public boolean shouldTimeoutForStop() {
        return _actionCollectionBehavior == ActionCollectionBehavior.TIMEOUT;
    }

    @PublicApi
    @Keep
    public void setWaitForStop() {
        _actionCollectionBehavior = ActionCollectionBehavior.WAIT;
    }

    @PublicApi
    @Keep
    public void setTimeoutForStop() {
        _actionCollectionBehavior = ActionCollectionBehavior.TIMEOUT;
    }


    /**
     * Returns null when never set; callers must check for null before unboxing.
     */
    public Boolean stripQueryString() {
        return _stripQueryString;
    }

    public void setStripQueryString(boolean stripQueryString) {
        _stripQueryString = stripQueryString;
    }

    @Override
    @PublicApi
    @Keep
    public String toString(){
        // A null behaviour or filter prints as empty text rather than "null".
        String actionCollectionBehaviorStr = "";
        String networkRequestMonitorStr = "";

        if(_actionCollectionBehavior != null){
            if(_actionCollectionBehavior == ActionCollectionBehavior.WAIT){
                actionCollectionBehaviorStr = "waitForStop";
            } else if(_actionCollectionBehavior == ActionCollectionBehavior.TIMEOUT){
                actionCollectionBehaviorStr = "timeoutForStop";
            }
        }

        if(_filterOptions != null) {
            if (_filterOptions == MPConfigPageParams.NetworkRequestFilterOptions.ALL) {
                networkRequestMonitorStr = "all";
            } else if (_filterOptions == MPConfigPageParams.NetworkRequestFilterOptions.MATCH) {
                networkRequestMonitorStr = "match";
            } else if (_filterOptions == MPConfigPageParams.NetworkRequestFilterOptions.NONE) {
                networkRequestMonitorStr = "none";
            }
        }

        return "[" + LOG_TAG + ": Behavior=" + actionCollectionBehaviorStr + ", Timeout=" + _actionTimeout +
                ", MaxResources="+ _maxActionResources + ", ActionName="+ _actionName +
                ", ViewGroup=" + _viewGroup + ", abTest" + _abTest + ", CustomDimensions=" + _customDimensions +
                ", NetworkRequestFilter=" + networkRequestMonitorStr + ", StripQueryString="+ _stripQueryString + "]";

    }
}

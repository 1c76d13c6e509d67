/*
 * Holds the page-level configuration: lists of page groups, custom metrics, timers and dimensions,
 * plus the network request filter option. initWithJson parses a JSON object and builds each list
 * entry by handing the element's text to that entry type's constructor, installing the four lists
 * only after the whole parse succeeds. deepCopy replaces the current lists with those of a newer
 * config while carrying runtime state such as responder flags and beacons from matching old
 * entries onto the new ones. When the network monitoring override is set before parsing, the
 * filter option chosen in code is kept and the parser skips the "xhr" key. Lookups by name return
 * the first match or null.
 */
package com.akamai.mpulse.core.config;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Page params object
@PublicApi
@Keep
public class MPConfigPageParams {
    /**
     * MATCH, NONE and ALL correspond to the "xhr" values "match", "none" and "all" that
     * initWithJson reads.
     */
    @PublicApi
    @Keep
    public enum NetworkRequestFilterOptions {
        @PublicApi @Keep MATCH, @PublicApi @Keep NONE, @PublicApi @Keep ALL
    }

    private List<MPConfigPageGroup> _pageGroups;
    private List<MPConfigMetric> _metrics;
    private List<MPConfigTimer> _timers;
    private List<MPConfigDimension> _dimensions;
    /**
     * When true, initWithJson leaves _filterOptions untouched, so a filter set in code wins over
     * the config's "xhr" value.
     */
    private boolean _networkMonitoringOverride = false;
    private static final String LOG_TAG = "MPConfigPageParams";
    private NetworkRequestFilterOptions _filterOptions;

    /**
     * Only this constructor starts with empty lists. The string constructors leave the lists null
     * until initWithJson installs them, which does not happen on null input or on a JSONException.
     */
    public MPConfigPageParams() {
        _pageGroups = new ArrayList<>();
        _metrics = new ArrayList<>();
        _timers = new ArrayList<>();
        _dimensions = new ArrayList<>();
    }

    public MPConfigPageParams(String jsonObjectString) {
        initWithJson(jsonObjectString);
    }

    /**
     * The override is stored before parsing so that initWithJson sees it. filterOptions is applied
     * only when the override is true; otherwise it is ignored and the config decides.
     */
    public MPConfigPageParams(String jsonObjectString, boolean networkMonitoringOverride,
                              NetworkRequestFilterOptions filterOptions) {
        _networkMonitoringOverride = networkMonitoringOverride;

        if (_networkMonitoringOverride) {
            setNetworkRequestFilterOptions(filterOptions);
        }

        initWithJson(jsonObjectString);
    }

    public void initWithJson(String jsonObjectString) {
        if (jsonObjectString == null) {
            return;
        }

        // Entries are built into locals so that a failure partway leaves the previously installed
        // lists intact.
        List<MPConfigPageGroup> pageGroups = new ArrayList<>();
        List<MPConfigMetric> metrics = new ArrayList<>();
        List<MPConfigTimer> timers = new ArrayList<>();
        List<MPConfigDimension> dimensions = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonObjectString);

            // Without the override, the option resets to ALL, and an "xhr" value other than the
            // three known strings leaves it at ALL. For example, "xhr":"match" gives MATCH,
            // "xhr":"partial" gives ALL, and no "xhr" key gives ALL. This step runs before the
            // arrays are read, so a later JSONException still leaves the new option in place.
            if (!getNetworkMonitoringOverride()) {
                setNetworkRequestFilterOptions(NetworkRequestFilterOptions.ALL);
                if(jsonObj.has("xhr")){
                    String val = jsonObj.getString("xhr");
                    if(val.equals("match")){
                        setNetworkRequestFilterOptions(NetworkRequestFilterOptions.MATCH);
                    } else if(val.equals("none")){
                        setNetworkRequestFilterOptions(NetworkRequestFilterOptions.NONE);
                    } else if(val.equals("all")){
                        setNetworkRequestFilterOptions(NetworkRequestFilterOptions.ALL);
                    }
                }
            }

            if (jsonObj.has("pageGroups")) {
                JSONArray jsonArr = jsonObj.getJSONArray("pageGroups");
                for (int i = 0; i < jsonArr.length(); i++) {
                    // Each element is passed on as text (a JSON object's own JSON form) and parsed
                    // again by the entry's constructor, which handles its own parse errors.
                    Object jsonObjStr = jsonArr.get(i);
                    MPConfigPageGroup pageGroup = new MPConfigPageGroup(jsonObjStr.toString());
                    pageGroups.add(pageGroup);
                }
            }

            if (jsonObj.has("customMetrics")) {
                JSONArray jsonArr = jsonObj.getJSONArray("customMetrics");
                for (int i = 0; i < jsonArr.length(); i++) {
                    Object jsonObjStr = jsonArr.get(i);
                    MPConfigMetric metric = new MPConfigMetric(jsonObjStr.toString());
                    metrics.add(metric);
                }
            }

            if (jsonObj.has("customTimers")) {
                JSONArray jsonArr = jsonObj.getJSONArray("customTimers");
                for (int i = 0; i < jsonArr.length(); i++) {
                    Object jsonObjStr = jsonArr.get(i);
                    MPConfigTimer timer = new MPConfigTimer(jsonObjStr.toString());
                    timers.add(timer);
                }
            }

            if (jsonObj.has("customDimensions")) {
                JSONArray jsonArr = jsonObj.getJSONArray("customDimensions");
                for (int i = 0; i < jsonArr.length(); i++) {
                    Object jsonObjStr = jsonArr.get(i);
                    MPConfigDimension dimension = new MPConfigDimension(jsonObjStr.toString());
                    dimensions.add(dimension);
                }
            }
        } catch (JSONException e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG +
                    " JSONException from initWithJson", e);
            // Returns before the assignments below, so none of the four lists change when parsing
            // fails.
            return;
        }

        _pageGroups = pageGroups;
        _metrics = metrics;
        _timers = timers;
        _dimensions = dimensions;
    }

    /**
     * Copies only the list structure: the entries are the same objects as in newPageParams, and
     * their state is set in place, so newPageParams sees the transferred values too. Entries are
     * matched by the type's isEqualTo method, which for page groups and timers compares index,
     * name, type and label. Old entries with no match are dropped, and when several old entries
     * match one new entry, the last one's state wins. Each inner loop reads the old list, so that
     * list may be replaced only after its loop finishes.
     */
    public void deepCopy(MPConfigPageParams newPageParams) {
        // Take over the new lists, carrying over the state of matching
        // previously known entries.

        // page group
        List<MPConfigPageGroup> mergedPageGroups = new ArrayList<>(newPageParams.getPageGroups());

        // Iterate through new config page groups
        for (MPConfigPageGroup mergedPageGroup: mergedPageGroups) {
            // Iterate through old page groups
            for (MPConfigPageGroup oldPageGroup: _pageGroups) {
                // Transfer only hasResponderInjected property of old pg to new pg
                if (mergedPageGroup.isEqualToPageGroup(oldPageGroup)) {
                    mergedPageGroup.setHasResponderInjected(oldPageGroup.hasResponderInjected());
                }
            }
        }

        _pageGroups = mergedPageGroups;

        // metrics
        List<MPConfigMetric> mergedMetrics = new ArrayList<>(newPageParams.getMetrics());

        for (MPConfigMetric mergedMetric: mergedMetrics) {
            // Iterate through old metrics
            for (MPConfigMetric oldMetric: _metrics) {
                // Transfer responder and beacon-sent state of old metric to new metric
                if (mergedMetric.isEqualToMetric(oldMetric)) {
                    mergedMetric.setHasResponderInjected(oldMetric.hasResponderInjected());
                    mergedMetric.setBeaconSent(oldMetric.getBeaconSent());
                }
            }
        }
        _metrics = mergedMetrics;

        // timers
        List<MPConfigTimer> mergedTimers = new ArrayList<>(newPageParams.getTimers());

        for (MPConfigTimer mergedTimer: mergedTimers) {
            // Iterate through old timers
            for (MPConfigTimer oldTimer: _timers) {
                // Transfer responder properties and beacon of old timer to new timer
                if (mergedTimer.isEqualToTimer(oldTimer)) {
                    mergedTimer.setHasStartTimerResponderInjected(oldTimer.hasStartTimerResponderInjected());
                    mergedTimer.setHasEndTimerResponderInjected(oldTimer.hasEndTimerResponderInjected());
                    // A null old beacon does not overwrite a beacon the new timer may already
                    // carry.
                    if (oldTimer.getBeacon() != null) {
                        mergedTimer.setBeacon(oldTimer.getBeacon());
                    }
                }
            }
        }

        _timers = mergedTimers;

        // dimensions
        List<MPConfigDimension> mergedDimensions = new ArrayList<>(newPageParams.getDimensions());

        for (MPConfigDimension mergedDimension: mergedDimensions) {
            // Iterate through old dimensions
            for (MPConfigDimension oldDimension: _dimensions) {
                // Transfer responder and beacon-sent state of old dimension to new dimension
                if (mergedDimension.isEqualToDimension(oldDimension)) {
                    mergedDimension.setHasResponderInjected(oldDimension.hasResponderInjected());
                    mergedDimension.setBeaconSent(oldDimension.getBeaconSent());
                }
            }
        }

        _dimensions = mergedDimensions;
    }


    @Override
    public String toString() {
        // page groups
        StringBuilder pageGroupsBuf = new StringBuilder();

        for (MPConfigPageGroup pageGroup: getPageGroups()) {
            // Null entries print as nothing, and entries are concatenated with no separator
            // between them.
            pageGroupsBuf = pageGroupsBuf.append(pageGroup == null ? "": pageGroup);
        }

        // metrics
        StringBuilder metricsBuf = new StringBuilder();

        for (MPConfigMetric metric: getMetrics()) {
            metricsBuf = metricsBuf.append(metric == null ? "": metric);
        }

        // timers
        StringBuilder timersBuf = new StringBuilder();

        for (MPConfigTimer timer: getTimers()) {
            timersBuf = timersBuf.append(timer == null ? "": timer);
        }

        // dimensions
        StringBuilder dimensionsBuf = new StringBuilder();

        for (MPConfigDimension dimension: getDimensions()) {
            dimensionsBuf = dimensionsBuf.append(dimension == null ? "": dimension);
        }

        return "[MPConfigPageParams: pageGroups=(" + pageGroupsBuf + "), metrics=(" +
                metricsBuf + "), timers=(" + timersBuf + "), dimensions=(" + dimensionsBuf + ")]";
    }

    public List<MPConfigMetric> getMetrics() {
        return _metrics;
    }

    public void setMetrics(List<MPConfigMetric> metrics) {
        _metrics = metrics;
    }

    public List<MPConfigTimer> getTimers() {
        return _timers;
    }

    public void setTimers(List<MPConfigTimer> timers) {
        _timers = timers;
    }

    public List<MPConfigPageGroup> getPageGroups() {
        return _pageGroups;
    }

    public void setPageGroups(List<MPConfigPageGroup> pageGroups) {
        _pageGroups = pageGroups;
    }

    public List<MPConfigDimension> getDimensions() {
        return _dimensions;
    }

    /**
     * An empty name returns null without a warning, while a non-empty name with no match logs a
     * warning and returns null. A dimension counts only if its index is below
     * MPConfigDimension.MAX, so a same-named dimension at or past that bound is skipped and the
     * search continues.
     */
    public MPConfigDimension getDimension(String name) {
        if (name.length() > 0) {
            for (MPConfigDimension dimension: getDimensions()) {
                if (dimension.getName().equals(name) && dimension.getIndex() < MPConfigDimension.MAX) {
                    return dimension;
                }
            }

            Logger.w("AkaSdkLogger-mpulse",
                    LOG_TAG + " Getting dimension '" + name + "' from config failed.");
        }

        return null;
    }

    /**
     * Returns the first metric with exactly that name; the empty-name and not-found cases behave
     * as in getDimension.
     */
    public MPConfigMetric getMetric(String name) {
        if (name.length() > 0) {
            for (MPConfigMetric metric : getMetrics()) {
                if (metric.getName().equals(name)) {
                    return metric;
                }
            }

            Logger.w("AkaSdkLogger-mpulse",
                    LOG_TAG + " Getting metric '" + name + "' from config failed.");
        }

        return null;
    }

    /**
     * Performs the same lookup as getMetric, over the timers.
     */
    public MPConfigTimer getTimer(String name) {
        if (name.length() > 0) {
            for (MPConfigTimer timer : getTimers()) {
                if (timer.getName().equals(name)) {
                    return timer;
                }
            }

            Logger.w("AkaSdkLogger-mpulse",
                    LOG_TAG + " Getting timer '" + name + "' from config failed.");
        }

        return null;
    }

    public void setDimensions(List<MPConfigDimension> dimensions) {
        _dimensions = dimensions;
    }

    public NetworkRequestFilterOptions getNetworkRequestFilterOptions() {
        return _filterOptions;
    }

    public void setNetworkRequestFilterOptions(NetworkRequestFilterOptions filterOptions) {
        _filterOptions = filterOptions;
    }

    /**
     * Affects only later initWithJson calls and does not change the current filter option.
     */
    public void setNetworkMonitoringOverride(boolean override) {
        _networkMonitoringOverride = override;
    }

    public boolean getNetworkMonitoringOverride() {
        return _networkMonitoringOverride;
    }
}

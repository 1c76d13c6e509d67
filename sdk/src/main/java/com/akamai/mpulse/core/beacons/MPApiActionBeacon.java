/*
 * Models one user action as a beacon whose start is the base beacon's timestamp. Callers attach
 * network request records, unfinished requests, custom metrics and timers. The action ends either
 * through stop or when pending network events drain to zero and the collector's action timeout is
 * started. Settings given at construction are filled with defaults from the shared base instance,
 * then supply the action name, A/B test, view group and custom dimensions. Each finished network
 * beacon can move the end time to its own finish. Once an end time exists, validate passes, and
 * serialize writes everything into one app-action block on the outgoing record.
 */
package com.akamai.mpulse.core.beacons;

import androidx.annotation.Keep;

import com.akamai.android.AkaLogger;
import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseBase;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigDimension;
import com.akamai.mpulse.core.config.MPConfigPageParams;
import com.akamai.mpulse.core.config.MPulseSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A beacon for a user action in the app. App Action Beacon captures:
 * - The time the action was started and stopped
 * - Network requests and unfinished requests attached to the action
 * - Custom dimensions
 * - Custom metrics and timers
 */
@PublicApi
@Keep
public class MPApiActionBeacon extends MPBeacon {
  /**
   * Upper bound on the stored action name length; setActionName keeps only this many characters
   * when the limit is exceeded.
   */
  private final static int ACTION_NAME_MAX_LENGTH = 50;
  private static final String LOG_TAG = "MPApiActionBeacon";
  /// A list of network request beacons associated with the app action
  private List<ClientBeaconBatch.ClientBeaconRecord> _networkBeacons;
  /// A list of unfinished network request beacons associated with the app action
  private List<ClientBeaconBatch.ClientBeaconRecord> _unfinishedRequests;
  /// Map of custom metric keys to metric beacons
  private HashMap<String, MPApiCustomMetricBeacon> _metrics;
  /// Map of custom timer keys to timer beacons
  private HashMap<String, MPApiCustomTimerBeacon> _timers;
  /// When true, indicates that a user requested that we abort the current app action
  private boolean _wasAborted;
  /// When true, pending network events were recorded for this action
  private boolean _sawNetworkEvents;
  /// When true, the action has been stopped
  private boolean _stopped;
  /// The timestamp when the action was stopped
  private Date _endTime;
  /// Optional action name
  private String _actionName;
  /// The stored {@link com.akamai.mpulse.core.config.MPulseSettings} object that describes all instance level properties for the beacon
  private MPulseSettings _settings;
  /// Filter options prior to being turned on. This is used to reset the filter after an action is complete.
  private MPConfigPageParams.NetworkRequestFilterOptions _oldFilterOption;
  // Number of pending data events
  private int _pendingEvents;
  /**
   * Creates an app action beacon with default settings.
   */
  public MPApiActionBeacon() {
    // Delegates so that defaults from the shared base instance are resolved in setSettings.
    this(new MPulseSettings());
  }
  /**
   * Creates an app action beacon with the given settings.
   *
   * @param settings {@link MPulseSettings} to use for this action beacon.
   */
  public MPApiActionBeacon(MPulseSettings settings) {
    super();
    // Every field is initialised before setSettings runs, because setSettings calls setActionName,
    // which reads _actionName with equals and so needs it non-null.
    _networkBeacons = new ArrayList<ClientBeaconBatch.ClientBeaconRecord>();
    _unfinishedRequests = new ArrayList<ClientBeaconBatch.ClientBeaconRecord>();
    _metrics = new HashMap<String, MPApiCustomMetricBeacon>();
    _timers = new HashMap<String, MPApiCustomTimerBeacon>();
    _wasAborted = false;
    _sawNetworkEvents = false;
    _stopped = false;
    _endTime = null;
    _actionName = "";
    _settings = null;
    _oldFilterOption = null;
    _pendingEvents = 0;
    // A null argument is replaced with fresh settings, because setSettings calls getters on its
    // argument without a null check.
    if (settings == null) settings = new MPulseSettings();
    setSettings(settings);
  }
  /**
   * Copies the custom dimensions given in the settings into the beacon's custom dimensions array.
   *
   * @param settings the settings holding the custom dimensions
   */
  private void updateCustomDimensionsFromSettings(MPulseSettings settings) {
    // Now add any custom dimensions set in the settings to the custom dimensions array
    try {
      // With no dimension values in the settings there is nothing to copy, so the array is left as
      // it is.
      if (settings == null || settings.getCustomDimensions() == null) {
        return;
      }
      Map<String, String> configDimensionMap = settings.getCustomDimensions();
      // get the config now
      if (MPConfig.sharedInstance() != null) {
        MPConfigPageParams config = MPConfig.sharedInstance().getConfig();
        if (config != null) {
          // Config dimensions map names to slots. For example, a config dimension named plan with
          // index 2 and a settings map {plan=gold} writes gold into _customDimensions[2]. Names
          // missing from the map, and indexes at or past the array length, are skipped.
          for (MPConfigDimension metadata : config.getDimensions()) {
            if (configDimensionMap.get(metadata.getName()) != null &&
              metadata.getIndex() < _customDimensions.length) {
              _customDimensions[metadata.getIndex()] = configDimensionMap.get(metadata.getName());
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure is logged at debug level and swallowed, so construction and
      // updatePageDimensions do not throw from here.
      Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An error occurred when updating dimensions for Action Beacon (" + this + ")", e);
    }
  }
  /**
   * Stop the current app action at the current time.
   *
   * @param fromTimeout flag saying if this stop occured from a timeout or not.
   */
  @PublicApi
  @Keep
  public void stop(boolean fromTimeout) {
    // Uses the current time as the stop time.
    stop(fromTimeout, new Date());
  }
  /**
   * Stop the current app action. When not stopped from a timeout, the end time is the given stop time.
   * When stopped from a timeout without any network events, the end time is one millisecond after the start.
   *
   * @param fromTimeout flag saying if this stop occured from a timeout or not.
   * @param stopTime the time the action was stopped
   */
  @PublicApi
  @Keep
  public void stop(boolean fromTimeout, Date stopTime) {
    AkaLogger.in("AkaSdkLogger-mpulse", LOG_TAG + " Stopping Action beacon. " + this);
    // The stopped flag is always set, but an existing _endTime is never overwritten here.
    _stopped = true;
    // Only the first end time counts. A user stop records stopTime. A timeout with no network
    // events records start plus 1 ms, so a start of 1000 gives an end of 1001. A timeout after
    // network events leaves _endTime as updateEndTime set it, or null if none finished; in that
    // case validate returns false.
    if (!fromTimeout && _endTime == null) {
      // This is stopped by user so end time is the time the action was stopped
      _endTime = stopTime;
    } else if (fromTimeout && _endTime == null && !_sawNetworkEvents) {
      // was not stopped by user and no network events so end time is one ms later
      _endTime = new Date(this.getTimestamp().getTime() + 1);
    }
  }
  /**
   * Sets the end time of the action based on the given beacon, or to the current time if the beacon has no duration.
   *
   * @param beacon the beacon in question
   */
  private void updateEndTime(MPBeacon beacon) {
    // A duration of -1 marks a beacon that has not finished; in that case, and for null, the
    // current time is used. For example, a beacon starting at 5000 with a duration of 250 gives an
    // end time of 5250.
    if (beacon != null && beacon.getDuration() != -1) {
      // has started and finished
      _endTime = new Date(beacon.getTimestamp().getTime() + (long)beacon.getDuration());
    } else {
      _endTime = new Date();
    }
  }
  /**
   * Readonly property of stopped.
   *
   * @return stopped flag
   */
  public boolean stopped() {
    return _stopped;
  }
  /**
   * Readonly property of endTime.
   *
   * @return endTime date
   */
  public Date getEndTime() {
    return _endTime;
  }
  /**
   * Add a network request event to the app action
   *
   * @param networkRequest the network request event being added
   */
  @PublicApi
  @Keep
  public void addNetworkBeacon(ClientBeaconBatch.ClientBeaconRecord.Builder networkRequest) {
    // The cap counts network and unfinished requests together. Once it is reached the request is
    // dropped, with only a debug log.
    if (isAtMaxResources()) {
      Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Recorded maximum of: " + getMaxResources() + " resources. Not adding a new network request beacon to action: " + this);
    } else {
      // Stored as a built record, which serialize attaches as api_network_requests.
      _networkBeacons.add(networkRequest.build());
    }
  }
  /**
   * Add an unfinished requests event to the app action.
   *
   * @param unfinishedRequest the network request event being added
   */
  @PublicApi
  @Keep
  public void addUnfinishedRequests(ClientBeaconBatch.ClientBeaconRecord.Builder unfinishedRequest) {
    // Shares the same combined cap as addNetworkBeacon.
    if (isAtMaxResources()) {
      Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Recorded maximum of: " + getMaxResources() + " resources. Not adding a new unfinished request beacon to action: " + this);
      return;
    }
    _unfinishedRequests.add(unfinishedRequest.build());
  }
  /**
   * Get a list of the app action's network request event beacons
   *
   * @return ArrayList of {@link ClientBeaconBatch.ClientBeaconRecord}
   */
  @PublicApi
  @Keep
  public List<ClientBeaconBatch.ClientBeaconRecord> getNetworkRequestBeacons() {
    // Returns the live list rather than a copy, so changes made through it affect both the
    // resource count and what serialize sends.
    return _networkBeacons;
  }
  /**
   * Get a list of the app action's unfinished/hanging network request event beacons
   *
   * @return ArrayList of {@link ClientBeaconBatch.ClientBeaconRecord}
   */
  @PublicApi
  @Keep
  public List<ClientBeaconBatch.ClientBeaconRecord> getUnfinishedRequests() {
    return _unfinishedRequests;
  }
  /**
   * Mark the app action as aborted
   */
  public void abort() {
    // Only recorded here; serialize sends it as the aborted flag.
    _wasAborted = true;
  }
  /**
   * Check if the app action has been aborted
   *
   * @return value indicating existence of abort status
   */
  public boolean aborted() {
    return _wasAborted;
  }
  /**
   * Set the app action's name
   *
   * @param actionName an optional name to associate with the app action upstream
   */
  @PublicApi
  @Keep
  public void setActionName(String actionName) {
    // A null name, or an empty name while no name is set, resets the name to the default
    if (actionName == null || (actionName.equals("") && _actionName.equals(""))) {
      Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Action name was attempted to be set to null or empty. Setting to default (\"\")");
      _actionName = "";
      return;
    }
    // An empty name while a name is already set reaches this check, matches the pattern and so
    // clears the name. A non-matching name also clears the name instead of keeping the previous
    // one.
    if (!ACTION_NAME_VALID_REGEX.matcher(actionName).matches()) {
      String message = String.format("Action name must match format: %s, but was: %s", ACTION_NAME_VALID_REGEX.toString(), actionName);
      Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Setting the Action Name failed.", new IllegalArgumentException(message));
      _actionName = "";
      return;
    }
    if (actionName.length() > ACTION_NAME_MAX_LENGTH) {
      String message = "Action name too long. Must not exceed " + ACTION_NAME_MAX_LENGTH + " characters.";
      IllegalArgumentException exception = new IllegalArgumentException(message);
      // Keeps only the first ACTION_NAME_MAX_LENGTH characters instead of rejecting the name.
      _actionName = actionName.substring(0, ACTION_NAME_MAX_LENGTH);
      Logger.w("AkaSdkLogger-mpulse", LOG_TAG + String.format("Action Name too long. Setting actionName to substring of %d characters: %s", ACTION_NAME_MAX_LENGTH, _actionName), exception);
      return;
    }
    _actionName = actionName;
  }
  /**
   * Get the apps action's name
   *
   * @return name the optional name associated with this action
   */
  public String getActionName() {
    // Never returns null; callers get an empty string when no name is set.
    if (_actionName == null) {
      return "";
    }
    return _actionName;
  }
  // ** Pending Events **
  /**
   * Sets the total number of pending events on an action. This may be used to set a number obtained elsewhere when the action is started or stopped.
   *
   * @param count the total, absolute count of the pending events to currently set.
   */
  @PublicApi
  @Keep
  public void setPendingEvents(int count) {
    // Setting an absolute count also resets the seen flag: zero clears it, so a later timeout stop
    // uses the start plus 1 ms end time. This does not call checkPendingEvents, so setting zero
    // does not start the action timeout.
    _sawNetworkEvents = count > 0;
    _pendingEvents = count;
  }
  /**
   * Gets the current tally of pending data events.
   *
   * @return count of currently pending events
   */
  @PublicApi
  @Keep
  public int getPendingEvents() {
    return _pendingEvents;
  }
  /**
   * Use this method to add an event (XHR, etc) that will be added to the current action's completion when completed.
   */
  @PublicApi
  @Keep
  public void addPendingEvent() {
    // Under the WAIT behaviour pending events are not tracked at all, so the count and the seen
    // flag stay untouched.
    if (_settings.getActionCollectionBehavior() == MPulseSettings.ActionCollectionBehavior.WAIT) {
      return;
    }
    _sawNetworkEvents = true;
    _pendingEvents++;
    // Right after an increment the count can be zero only if it was negative before, so this
    // normally just logs the count.
    checkPendingEvents(null);
  }
  /**
   * Use this method to remove an event (XHR, etc) that will be tallied when completed. This is typically used in reverse order to matched calls to addPendingEvent
   *
   * @param networkBeacon The completed beacon in question. This beacon is used to determine the end time of the action.
   */
  @PublicApi
  @Keep
  public void removePendingEvent(MPBeacon networkBeacon) {
    // Same WAIT exemption as addPendingEvent, so the count only moves when adds were counted too.
    if (_settings.getActionCollectionBehavior() == MPulseSettings.ActionCollectionBehavior.WAIT) {
      return;
    }
    // Calls pair with addPendingEvent. For example, two adds and then two removes go 2 to 1 to 0,
    // and the second remove moves the end time to its beacon's finish and starts the timeout. An
    // extra remove drives the count below zero, which is logged as an error.
    _pendingEvents--;
    checkPendingEvents(networkBeacon);
  }
  /**
   * See if all pending events are done. If they are, start the action timeout.
   *
   * @param networkBeacon if not nil, update the action end time with this beacon (marking it as finished).
   */
  private void checkPendingEvents(MPBeacon networkBeacon) {
    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Current pending events: " + _pendingEvents);
    // Only the call that reaches exactly zero updates the end time, so the action ends at the
    // finish of the last outstanding request.
    if (_pendingEvents == 0) {
      Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " ActionBeacon(" + this.toString() + "): Starting timeout.");
      if (networkBeacon != null) updateEndTime(networkBeacon);
      // The timeout is started on the shared collector every time the count drains to zero,
      // including repeated drains.
      MPBeaconCollector.sharedInstance().startActionTimeout();
    } else if (_pendingEvents < 0) {
      Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Error! Less than 0 pending events!", new RuntimeException("Less than possible amount of pending events found!"));
    }
  }
  /**
   * Store an MPulseSettings object in the beacon
   *
   * @param settings this object contains key values pairs of InstanceSettings type and the actual values
   */
  @PublicApi
  @Keep
  public void setSettings(MPulseSettings settings) {
    // Requires non-null settings. The given object is stored and filled in place, so defaults
    // written below are visible to any other holder of the same settings.
    _settings = settings;
    // now if no action timeout is set in settings, we will use the value from MPulseBase(if MPulseBase is available).
    if (_settings.getActionTimeout() == null && MPulseBase.sharedInstance() != null) {
      _settings.setActionTimeout(MPulseBase.sharedInstance().getActionTimeout());
    }
    // now if after setting the timeout, it is still null, we set it to 0. This usually happens when there is no MPulseBase init api call.
    if (_settings.getActionTimeout() == null) {
      _settings.setActionTimeout(0L);
    }
    // Similar to the above two rules
    if (_settings.getActionCollectionBehavior() == null && MPulseBase.sharedInstance() != null) {
      _settings.setActionCollectionBehavior(MPulseBase.sharedInstance().getActionCollectionBehavior());
    }
    // If no action collection behavior is known yet, derive a default one from the action timeout.
    if (_settings.getActionCollectionBehavior() == null) {
      // Example: a timeout of 500 selects timeout-for-stop, while 0, including the fallback above,
      // selects wait-for-stop.
      if (_settings.getActionTimeout() > 0) {
        _settings.setTimeoutForStop();
      } else {
        _settings.setWaitForStop();
      }
    }
    // Use the action name given in settings, otherwise reset it to the default ("")
    if (_settings.getActionName() != null && !_settings.getActionName().equals("")) {
      setActionName(_settings.getActionName());
    } else {
      // Assigned directly rather than through setActionName, so an empty settings name clears any
      // earlier name without a warning.
      _actionName = "";
    }
    // Only apply the ab test name when one is given in settings
    if (_settings.getABTest() != null && !_settings.getABTest().equals("")) {
      // Unlike the action name, an absent value keeps whatever the beacon already holds.
      setAbTest(_settings.getABTest());
    }
    // Only apply the view group name when one is given in settings
    if (_settings.getViewGroup() != null && !_settings.getViewGroup().equals("")) {
      setViewGroup(_settings.getViewGroup());
    }
    // Dimensions are copied last, and updatePageDimensions repeats the same copy.
    updateCustomDimensionsFromSettings(settings);
  }
  /**
   * Get the InstanceSettings object in the beacon
   *
   * @return MPulseSettings object
   */
  @PublicApi
  @Keep
  public MPulseSettings getSettings() {
    return _settings;
  }
  /**
   * Get the global filter option value
   *
   * @return options an option of Transient, Action or Collection
   */
  @PublicApi
  @Keep
  public MPConfigPageParams.NetworkRequestFilterOptions getPreviousNetworkRequestFilterOption() {
    return _oldFilterOption;
  }
  /**
   * Set the global filter option value
   *
   * @param option an option of Transient, Action or Collection
   */
  @PublicApi
  @Keep
  public void setPreviousNetworkRequestFilterOption(MPConfigPageParams.NetworkRequestFilterOptions option) {
    // Only stored and returned here; nothing in this class applies it.
    _oldFilterOption = option;
  }
  // ** Custom Metric **
  /**
   * Check if a custom metric beacon with a specific metric name exists in this beacon
   *
   * @param name the name of metric beacon to look for
   * @return true if beacon exists
   */
  public boolean hasCustomMetric(String name) {
    if (_metrics == null) return false;
    return _metrics.containsKey(name);
  }
  /**
   * Get the metric beacon with a specific metric name
   *
   * @param name the name of metric beacon to get
   * @return MPApiCustomMetricBeacon object
   */
  @PublicApi
  @Keep
  public MPApiCustomMetricBeacon getCustomMetricBeacon(String name) {
    // Returns null when no beacon has that name.
    return _metrics.get(name);
  }
  /**
   * Set custom metric that will be sent as part of the app action's details.
   *
   * @param customBeacon custom metric beacon in question
   */
  @PublicApi
  @Keep
  public void setCustomMetricBeacon(MPApiCustomMetricBeacon customBeacon) {
    // Keyed by metric name, so a second beacon with the same name replaces the first rather than
    // adding to it.
    _metrics.put(customBeacon.getMetricName(), customBeacon);
  }
  // ** Custom Timer **
  /**
   * Check if a custom timer beacon with a specific timer name exists in this beacon
   *
   * @param name the name of timer beacon to look for
   * @return true if beacon exists
   */
  @PublicApi
  @Keep
  public boolean hasCustomTimer(String name) {
    if (_timers == null) {
      return false;
    }
    return _timers.containsKey(name);
  }
  /**
   * Get the timer beacon with a specific name
   *
   * @param name the name of timer beacon to get
   * @return MPApiCustomTimerBeacon object
   */
  @PublicApi
  @Keep
  public MPApiCustomTimerBeacon getCustomTimerBeacon(String name) {
    return _timers.get(name);
  }
  /**
   * Set custom timer that will be sent as part of the app action's details.
   *
   * @param customTimer custom timer beacon in question
   */
  @PublicApi
  @Keep
  public void setCustomTimerBeacon(MPApiCustomTimerBeacon customTimer) {
    // Keyed by timer name, so a second timer with the same name replaces the first.
    _timers.put(customTimer.getTimerName(), customTimer);
  }
  /**
   * Check if current resources are at max
   *
   * @return boolean flag
   */
  private boolean isAtMaxResources() {
    // Finished and unfinished requests count against one limit. For example, 30 network plus 20
    // unfinished with a limit of 50 is at max, so the next add is dropped. A count above the limit
    // is logged but still reported as at max.
    int currResources = currentResources();
    int maxResources = getMaxResources();
    if (currResources > maxResources) {
      Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Unexpected amount of resources currently in colllection, max is: " + maxResources + " while current is: " + currResources);
    }
    return currResources >= maxResources;
  }
  /**
   * Get current resources count
   *
   * @return current resources count
   */
  private int currentResources() {
    int numOfResources = 0;
    if (_networkBeacons != null) {
      numOfResources += _networkBeacons.size();
    }
    if (_unfinishedRequests != null) {
      numOfResources += _unfinishedRequests.size();
    }
    return numOfResources;
  }
  /**
   * Get max resources
   *
   * @return get max resources
   */
  private int getMaxResources() {
    // A value in settings overrides the shared base value, which is read only without one and
    // then requires MPulseBase.sharedInstance() to be non-null.
    if (_settings != null && _settings.getActionMaxResources() != null) {
      return _settings.getActionMaxResources();
    }
    return MPulseBase.sharedInstance().getActionMaxResources();
  }
  //** MPBeacon property and method overrides **
  /**
   * Get the expected beacon type
   *
   * @return beacon type enum value
   */
  @Override
  @PublicApi
  @Keep
  public BeaconType getBeaconType() {
    return BeaconType.APP_ACTION;
  }
  /**
   * Set page and custom dimensions values on beacon where necessary
   */
  @Override
  @PublicApi
  @Keep
  public void updatePageDimensions() {
    // The base runs first, then dimensions are re-copied from settings, so for slots named in
    // settings the settings value is what remains.
    super.updatePageDimensions();
    updateCustomDimensionsFromSettings(getSettings());
  }
  /**
   * This method serializes all of the data of the beacon into the given protoBuf record builder.
   *
   * @param record {@link ClientBeaconBatch.ClientBeaconRecord} builder used to save uploaded results
   */
  @Override
  @PublicApi
  @Keep
  public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder record) {
    // The base writes the common fields first; a null record returns right after that call.
    super.serialize(record);
    if (record == null)
      return;
    ClientBeaconBatch.ClientBeaconRecord.AppActionData.Builder appActionData = new ClientBeaconBatch.ClientBeaconRecord.AppActionData.Builder();
    if (_endTime != null && this.getTimestamp() != null) {
      // Duration is sent only when an end time exists, narrowed to int from getDuration.
      appActionData.duration = (int)this.getDuration();
    }
    // Lists are attached as they are, and only when non-empty; otherwise the fields stay unset.
    if (_networkBeacons != null && _networkBeacons.size() > 0) {
      appActionData.api_network_requests = _networkBeacons;
    }
    if (_unfinishedRequests != null && _unfinishedRequests.size() > 0) {
      appActionData.api_unfinished_requests = _unfinishedRequests;
    }
    if (_metrics != null && _metrics.size() > 0) {
      appActionData.api_custom_metric_data = new ArrayList<ClientBeaconBatch.ClientBeaconRecord.ApiCustomMetricData>();
      // Each metric is validated before it is added, which may resolve a missing index from the
      // config. Metrics that still fail are skipped with a warning, and the rest of the beacon is
      // still sent.
      for (String metricName : _metrics.keySet()) {
        MPApiCustomMetricBeacon currentCustomMetric = _metrics.get(metricName);
        if (currentCustomMetric == null || !(currentCustomMetric.validate())) {
          Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Metric '" + metricName + "' not known");
          continue;
        }
        appActionData.api_custom_metric_data.add(currentCustomMetric.getApiCustomMetricData());
      }
    }
    if (_timers != null && _timers.size() > 0) {
      appActionData.api_custom_timer_data = new ArrayList<ClientBeaconBatch.ClientBeaconRecord.ApiCustomTimerData>();
      // Timers follow the same rule: invalid ones are skipped with a warning and do not block the
      // rest.
      for (String timerName : _timers.keySet()) {
        MPApiCustomTimerBeacon currentCustomTimer = _timers.get(timerName);
        if (currentCustomTimer == null || !(currentCustomTimer.validate())) {
          Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Timer '" + timerName + "' not known");
          continue;
        }
        appActionData.api_custom_timer_data.add(currentCustomTimer.getApiCustomTimerData());
      }
    }
    if (_actionName != null && !_actionName.equals("")) {
      appActionData.action_name = _actionName;
    }
    // Always written, whether true or false.
    appActionData.aborted = _wasAborted;
    // The built block replaces any app_action_data already on the record.
    record.app_action_data = appActionData.build();
  }
  /**
   * Check if this object is ready to be serialized
   *
   * @return true if object can safely be serialized, false otherwise
   */
  @Override
  @PublicApi
  @Keep
  public boolean validate() {
    if (!super.validate()) {
      return false;
    }
    // Stopping is not enough: a timeout stop after network events with no finished request leaves
    // no end time, so the action is not sendable.
    if (_endTime == null) {
      return false;
    }
    return true;
  }
  /**
   * Log class information
   *
   * @return log string
   */
  @Override
  public String toString() {
    // Start is the elapsed milliseconds since the start timestamp. DurationWithTO appears only for
    // a stopped action that has an end time.
    return "[MPApiActionBeacon: " + "Started=" + (this.getTimestamp() != null ? "y" : "n") + ", Stopped=" + (_endTime != null && _stopped ? "y" : "n") + ", Start=" + (new Date().getTime() - this.getTimestamp().getTime()) + "," + (_endTime != null && this.getTimestamp() != null
      && _stopped ? " DurationWithTO=" + (_endTime.getTime() - this.getTimestamp().getTime()) + "," : "") + " Requests=" + (_networkBeacons == null ? "" : (_networkBeacons.size())) + ", Unfinished=" + (_unfinishedRequests == null ? "" : (_unfinishedRequests.size())) + ", ViewGroup=" + getViewGroup() + ", ActionName=" + _actionName + ", ABTest=" + (getAbTest() != null ? getAbTest() : "") + " Settings=" + getSettings() + "]";
  }
  /// Duration of the action in milliseconds; -1 while it has no end time, or 1 if it was stopped without an end time.
  @Override
  @PublicApi
  @Keep
  public double getDuration() {
    if (_endTime == null) {
      if (_stopped) return 1.0f;
      else return -1;
    }
    // Example: a start of 1000 and an end of 1250 give 250.
    return (int)_endTime.getTime() - (int)this.getTimestamp().getTime();
  }
  /**
   * Allows letters, digits, space and the listed symbols, matched against the whole name; the
   * length is limited by setActionName.
   */
  private static final Pattern ACTION_NAME_VALID_REGEX = Pattern.compile("^[a-zA-Z0-9-%:$#@!()&\\[\\]><* ]*$");
}

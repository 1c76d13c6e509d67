/*
 * Records one value for a custom metric. Each constructor either resolves the metric's config
 * index from its name or takes an index directly, stores the value as an int, and registers the
 * beacon with the shared collector unless the value is null. The index stays -1 when the config
 * cannot supply it at creation. validate retries the name lookup, so the beacon is only sendable
 * once it holds a non-negative index. Serialization writes just the index and value pair, which an
 * action beacon also reuses for its metric list.
 */
package com.akamai.mpulse.core.beacons;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseMetricTimerOptions;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigMetric;
import com.akamai.mpulse.core.config.MPConfigPageParams;

/**
 * A beacon for custom metrics collection.
 */
public class MPApiCustomMetricBeacon extends MPBeacon {
  private static final String LOG_TAG = "MPApiCustomMetricBeacon";
  /// Private variable.  The index of the metric; -1 while it is not resolved.
  private int _metricIndex = -1;
  /// The name of the metric being collected.
  private String _metricName;
  /// Private variable.  The user-requested amount to increase the metric by.
  private int _metricValue;
  /**
   * Creates a custom metric beacon with the corresponding metric name and adds it to the beacon collection.
   *
   * @param metricName The name in the config associated with the metric. This will be resolved to the appropriate index when captured
   * @param value The amount to add to the running value
   */
  public MPApiCustomMetricBeacon(String metricName, Number value) {
    this(metricName, value, null);
  }
  /**
   * Creates a custom metric beacon with the corresponding metric name. Will record in the beacon collection based upon the options given.
   *
   * @param metricName The name in the config associated with the metric. This will be resolved to the appropriate index when captured
   * @param value The amount to add to the running value
   * @param options The options used when the beacon is added to the beacon collection
   */
  public MPApiCustomMetricBeacon(String metricName, Number value, MPulseMetricTimerOptions options) {
    super();
    _metricName = metricName;
    // The lookup happens before the null-value check, so a known name sets the index even when
    // registration is later skipped.
    MPConfigMetric metric = getMetricFromConfig(metricName);
    if (metric != null) {
      _metricIndex = metric.getIndex();
    }
    // Passes the resolved index, or -1 when the name is unknown; validate can retry the lookup
    // later.
    initWithMetricIndex(_metricIndex, value, options);
  }
  /**
   * Creates a custom metric beacon with the corresponding metric index and adds it to the beacon collection.
   *
   * @param metricIndex The metric index to associate with the value
   * @param value The amount to add to the running value
   */
  public MPApiCustomMetricBeacon(int metricIndex, Number value) {
    // Index constructors set no name and use the given index as it is.
    super();
    initWithMetricIndex(metricIndex, value, null);
  }
  public MPApiCustomMetricBeacon(int metricIndex, Number value, MPulseMetricTimerOptions options) {
    super();
    initWithMetricIndex(metricIndex, value, options);
  }
  /**
   * Stores the metric index and value and adds the beacon to the beacon collection. Does nothing when no value is given.
   *
   * @param metricIndex The metric index to associate with the value
   * @param value The amount to add to the running value
   * @param options The options used when the beacon is added to the beacon collection
   */
  private void initWithMetricIndex(int metricIndex, Number value, MPulseMetricTimerOptions options) {
    // A null value returns before anything is stored, so the beacon is never added to the
    // collector.
    if (value == null) {
      return;
    }
    _metricIndex = metricIndex;
    // Fractions are truncated by intValue; for example, 2.9 becomes 2.
    _metricValue = value.intValue();
    Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Initialized metric beacon: " + "index=" + metricIndex + ", " + "value=" + value);
    // Registration happens inside the constructor, so the beacon is queued as soon as it is
    // created.
    MPBeaconCollector.sharedInstance().addBeacon(this, options);
  }
  /**
   * Retrieve a metric struct from the config .
   *
   * @param metricName The name associated with the metric in the config for pre-defined metrics
   * @return the metric from the config, or null if it can't be found
   */
  protected static MPConfigMetric getMetricFromConfig(String metricName) {
    // A missing or empty name, as on a beacon made from an index, returns null without
    // consulting the config.
    if (metricName == null || metricName.length() <= 0) {
      return null;
    }
    // Config failures, including a missing shared config instance, are logged and reported as
    // null.
    try {
      MPConfigPageParams config = MPConfig.sharedInstance().getConfig();
      if (config == null) {
        return null;
      }
      return config.getMetric(metricName);
    } catch (Exception e) {
      Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Getting metric from config failed.", e);
      return null;
    }
  }
  /**
   * Get the metric index.
   *
   * @return index int
   */
  public int getMetricIndex() {
    return _metricIndex;
  }
  public void setMetricIndex(int index) {
    _metricIndex = index;
  }
  /**
   * Get the metric value.
   *
   * @return value int
   */
  public int getMetricValue() {
    return _metricValue;
  }
  public void setMetricValue(int value) {
    _metricValue = value;
  }
  /**
   * Add a value to the existing metric value
   *
   * @param addVal value int
   */
  public void addMetricValue(int addVal) {
    // Adds to the stored value; for example, 3 followed by addMetricValue(4) gives 7.
    _metricValue += addVal;
  }
  /**
   * Get the metric name.
   *
   * @return name string
   */
  public String getMetricName() {
    return _metricName;
  }
  public void setMetricName(String name) {
    _metricName = name;
  }
  @Override
  public BeaconType getBeaconType() {
    return BeaconType.API_CUSTOM_METRIC;
  }
  @Override
  public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder record) {
    super.serialize(record);
    if (record == null)
      return;
    // Serialize custom metrics
    record.api_custom_metric_data = this.getApiCustomMetricData();
  }
  /**
   * Build the custom metric data of this beacon.
   *
   * @return ClientBeaconBatch.ClientBeaconRecord.ApiCustomMetricData data
   */
  public ClientBeaconBatch.ClientBeaconRecord.ApiCustomMetricData getApiCustomMetricData() {
    ClientBeaconBatch.ClientBeaconRecord.ApiCustomMetricData.Builder data = new ClientBeaconBatch.ClientBeaconRecord.ApiCustomMetricData.Builder();
    data.metric_index = _metricIndex;
    data.metric_value = _metricValue;
    return data.build();
  }
  @Override
  public boolean validate() {
    if (!super.validate()) {
      return false;
    }
    // Resolves lazily: if the config was not ready at construction, the name lookup is retried on
    // each validate and the index is kept once found.
    if (_metricIndex == -1) {
      MPConfigMetric metric = getMetricFromConfig(_metricName);
      if (metric != null) {
        _metricIndex = metric.getIndex();
      }
    }
    // Any negative index, whether unresolved or set by a caller, makes the beacon unsendable.
    if (_metricIndex < 0) {
      return false;
    }
    return true;
  }
}

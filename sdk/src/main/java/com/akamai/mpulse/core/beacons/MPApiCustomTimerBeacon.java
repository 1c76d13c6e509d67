/*
 * Records one custom timer metric and hands it to the shared beacon collector. A timer is
 * identified either by an index or by a name that is resolved to an index through the shared
 * config. The name-only and index-only constructors start a live clock that endTimer stops. The
 * value-taking constructors record a finished timer and queue it at once. The collector later
 * relies on validate, which retries the name lookup while the index is still -1, and on serialize,
 * which adds the index and value to the common fields written by MPBeacon.
 */
package com.akamai.mpulse.core.beacons;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseMetricTimerOptions;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigPageParams;
import com.akamai.mpulse.core.config.MPConfigTimer;

import java.util.Date;

/**
 * Beacon class used to capture mPulse API custom timer metrics.
 */

@PublicApi
@Keep
public class MPApiCustomTimerBeacon extends MPBeacon
{
	private static final String LOG_TAG = "MPApiCustomTimerBeacon";

	private String _timerName;
	/**
	 * -1 means not yet resolved; validate retries the name lookup only for this exact value, so
	 * any other negative index stays invalid.
	 */
	private int _timerIndex = -1;
	private Date _startTime;
	/**
	 * Milliseconds; reset to 0 while a live timer runs.
	 */
	private int _timerValue;
	private MPulseMetricTimerOptions _options;
	private boolean _hasTimerStarted;
	private boolean _hasTimerEnded;

	/**
	 * Constructor used to specify the metric by timer name
	 * @param name - Name of the custom timer metric
	 */
	public MPApiCustomTimerBeacon(@NonNull String name) {
		// Delegates with no options; the clock starts in the target constructor.
		this(name, null);
	}

	/**
	 * Constructor used to specify the metric by timer name
	 *
	 * @param name		Name of the custom timer metric
	 * @param options	Optional metric options
	 */
	public MPApiCustomTimerBeacon(@NonNull String name, @Nullable MPulseMetricTimerOptions options) {
		_timerName = name;
		_options = options;

		// If the name is empty, missing from the config or the lookup throws, the index stays -1
		// and is resolved later in validate.
		MPConfigTimer timer = getTimerFromConfig(_timerName);
		if (timer != null)
			_timerIndex = timer.getIndex();

		// The clock starts after the superclass constructor has already stamped the beacon and
		// captured the page dimensions.
		startTimer();
	}

	/**
	 * Constructor used to specify the metric by timer index
	 *
	 * @param index		Index of the custom timer metric
	 */
	public MPApiCustomTimerBeacon(int index) {
		// No name is kept here, so _timerName stays null.
		_timerIndex = index;
		startTimer();
	}
	
	/**
	 * Constructor used to specify an API timer by MPulse index and timer value.
	 * 
	 * @param index Index of the timer, as defined in MPulse
	 * @param value Timer value in milliseconds.
	 */
	public MPApiCustomTimerBeacon(int index, int value) {
		initWithTimerIndex(index, value, null);
	}


	/**
	 * Constructor used to specify an API timer by MPulse index and timer value with additional metric options.
	 *
	 * @param index		Index of the timer, as defined in MPulse
	 * @param value		Timer value in milliseconds.
	 * @param options	Optional metric options
	 */
	public MPApiCustomTimerBeacon(int index, int value, @Nullable MPulseMetricTimerOptions options) {
		initWithTimerIndex(index, value, options);
	}

	/**
	 * Constructor used to specify an API timer by timer name and timer value.
	 * 
	 * @param name Name of the timer, as defined in MPulse
	 * @param value Timer value in milliseconds.
	 */
	public MPApiCustomTimerBeacon(@NonNull String name, int value) {
		this(name, value, null);
	}

	/**
	 * Constructor used to specify an API timer by timer name and timer value with additional metric options.
	 *
	 * @param name		Name of the timer, as defined in MPulse
	 * @param value		Timer value in milliseconds.
	 * @param options	Optional metric options
	 */
	public MPApiCustomTimerBeacon(@NonNull String name, int value, @Nullable MPulseMetricTimerOptions options) {
		_timerName = name;

		MPConfigTimer timer = getTimerFromConfig(_timerName);
		if (timer != null)
			_timerIndex = timer.getIndex();

		// May pass -1 when the lookup failed; the beacon is still queued, and validate retries the
		// name later.
		initWithTimerIndex(_timerIndex, value, options);
	}

	/**
	 * Method for finalizing timer construction and adding the beacon to the beacon collector after the constructor has been called.
	 *
	 * @param index			Index of the timer, as defined in MPulse
	 * @param value			Timer value in milliseconds.
	 * @param options		Optional metric options
	 */
	private void initWithTimerIndex(int index, int value, @Nullable MPulseMetricTimerOptions options) {
		_timerIndex = index;
		_timerValue = value;
		_options = options;

		// Both flags are set so the beacon reads as a finished timer; unlike endTimer, no elapsed
		// time is measured.
		_hasTimerStarted = true;
		_hasTimerEnded = true;
		// Queues this beacon immediately with the given options, so the caller does not call
		// endTimer.
		MPBeaconCollector.sharedInstance().addBeacon(this, _options);
	}

	/**
	 * Get the MPConfigTimer object associated with the specified timer name when specifying the metric by name.
	 *
	 * @param name 			Name of the timer, as defined in MPulse
	 * @return Configured MPConfigTimer or null if it does not exist in the config
	 */
	@Nullable
	private static MPConfigTimer getTimerFromConfig(@NonNull String name) {
		// An empty name skips the config read and yields null.
		if(name.length() > 0) {
			try {
				MPConfigPageParams config = MPConfig.sharedInstance().getConfig();
				// No config is loaded yet, so the caller keeps index -1.
				if (config == null)
					return null;

				return config.getTimer(name);
			} catch (Exception e) {
				Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Getting timer from config failed.", e);
			}
		
		}
		
		return null;
	}

	/**
	 * Starts/resets the timer
	 */
	@PublicApi
	@Keep
	public void startTimer() {
		// Calling again restarts the clock from now and clears any value measured earlier.
		_startTime = new Date();
		_timerValue = 0;
		_hasTimerStarted = true;
		_hasTimerEnded = false;
	}

	/**
	 * Ends a timer, sets the metric _timerValue to the elapsed time (in milliseconds) since the
	 * beacon was constructed or startTimer was called last.
	 */
	@PublicApi
	@Keep
	public void endTimer() {
		if (_startTime == null || !_hasTimerStarted) {
			Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Calling endTimer() on a timer that never started");
			return;
		}

		// Elapsed wall-clock milliseconds narrowed to int, e.g. a start at 1000 and an end at 1250
		// give 250.
		_timerValue = (int)(System.currentTimeMillis() - _startTime.getTime());
		_hasTimerEnded = true;
		// The start flag is not cleared, so each call measures from the same start and queues the
		// beacon again.
		MPBeaconCollector.sharedInstance().addBeacon(this, _options);
	}

	/**
	 * Returns true if the timer was started
	 */
	public boolean hasTimerStarted() {
		return _hasTimerStarted;
	}

	/**
	 * Returns true if the timer was ended
	 */
	public boolean hasTimerEnded() {
		return _hasTimerEnded;
	}
	
	/**
	 * Gets the name of the timer metric
	 */
	public String getTimerName() {
		return _timerName;
	}
	
	/**
	 * Sets the name of the timer metric
	 */
	public void setTimerName(String timerName) {
		this._timerName = timerName;
	}
	
	/**
	 * Gets the configured index of the timer metric
	 */
	public int getTimerIndex() {
		return _timerIndex;
	}
	
	/**
	 * Sets the index of the timer metric
	 */
	public void setTimerIndex(int timerIndex) {
		this._timerIndex = timerIndex;
	}
	
	/**
	 * Gets the timer value in milliseconds
	 */
	public int getTimerValue() {
		return _timerValue;
	}
	
	/**
	 * Sets the timer value in milliseconds
	 */
	public void setTimerValue(int timerValue) {
		_timerValue = timerValue;
	}

	/**
	 * Adds the timer value in milliseconds to the current timer value.
	 */
	public void addTimerValue(int timerValue) {
		// Adds to whatever value is held, so after endTimer it extends the measured time, e.g. 250
		// plus 40 gives 290.
		_timerValue += timerValue;
	}

	@Override
	@PublicApi
	@Keep
	public BeaconType getBeaconType() {
		// Index 9, which the base serialize uses to set the record's beacon type.
		return BeaconType.API_CUSTOM_TIMER;
	}

	@Override
	@PublicApi
	@Keep
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder record) {
		// Common fields are written first; the null check below guards the timer fields.
		super.serialize(record);
		if (record == null)
			return;
		
		record.api_custom_timer_data = this.getApiCustomTimerData();
	}
	
	@PublicApi
	@Keep
	protected ClientBeaconBatch.ClientBeaconRecord.ApiCustomTimerData getApiCustomTimerData()
	{
		ClientBeaconBatch.ClientBeaconRecord.ApiCustomTimerData.Builder apiCustomTimer = new ClientBeaconBatch.ClientBeaconRecord.ApiCustomTimerData.Builder();
		apiCustomTimer.timer_index = _timerIndex;
		apiCustomTimer.timer_value = _timerValue;
		
		return apiCustomTimer.build();
	}

	@Override
	@PublicApi
	@Keep
	public boolean validate() {
		if(!super.validate())
			return false;
		
		// Lookup the timer index if not already set
		if(_timerIndex == -1) {
			// Only a still-unresolved index triggers a lookup, so an index that was set explicitly
			// is never overwritten from the name.
			MPConfigTimer timer = MPApiCustomTimerBeacon.getTimerFromConfig(this._timerName);
			if (timer != null)
				_timerIndex = timer.getIndex();
		}
		
		// A beacon whose name never resolves, or whose index was set to another negative, is
		// rejected; the base check on deferred dimensions must pass first.
		return _timerIndex >= 0;
	}

}

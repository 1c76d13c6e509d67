/*
 * Holds the fields every beacon shares: a timestamp, view group, A/B test and custom dimensions,
 * plus collector and deferral flags. Construction stamps the current time and copies the active
 * page dimensions from the shared MPulseInternal instance. Before sending, validate uses the
 * shared config to resolve custom dimensions given by name into positions of the index-based
 * array. serialize writes the common fields into a batch record, which subclasses then extend with
 * their own data.
 */
package com.akamai.mpulse.core.beacons;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseInternal;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigDimension;
import com.akamai.mpulse.core.config.MPConfigPageParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for the various beacon types
 */

@PublicApi
@Keep
public abstract class MPBeacon {

	private static final String LOG_TAG = "MPBeacon";

	/**
	 * Timestamp of the beacon recording
	 */
	private Date _timestamp;

	/**
	 * Flag to indicate if the beacon was added to the collector
	 */
	private boolean _addedToCollector = false;
	
	/**
	 * String identifier for the grouping the beacon is attached to
	 */
	private String _viewGroup = "";
	
	/**
	 * String identifier for the AB Test the current user is involved in
	 */
	private String _abTest = "";
	
	/**
	 * Custom dimensions associated with the beacon
	 */
	protected String[] _customDimensions = null;

	/**
	 * Custom dimensions by name, resolved to their indexes against the config during validation
	 */
	private Map<String, String> _deferredCustomDimensions = null;

	/**
	 * Flag to indicate whether the beacon may be deferred
	 */
	private boolean _deferrable = true;
	
	/**
	 * Creates a new instance of the beacon. Captures the current timestamp.
	 * Uses the current views to attach view grouping, ab test and
	 * any active custom dimensions
	 */
	public MPBeacon() {
		// Stamped at construction; resetTimestamp or setTimestamp can move it later.
		this._timestamp = new Date();
		this._addedToCollector = false;
		// Runs inside the constructor, before any subclass field initializers or constructor body.
		this.updatePageDimensions();
	}
	
	/**
	 * Gets the timestamp of when the beacon was recorded
	 */
	public Date getTimestamp() {
		return this._timestamp;
	}
	
	/**
	 * Sets the timestamp of when the beacon was recorded
	 */
	public void setTimestamp(Date timestamp) {
		this._timestamp = timestamp;
	}

	/**
	 * Resets the timestamp to the current time
	 */
	public void resetTimestamp() {
		this._timestamp = new Date();
	}

	/**
	 * Indicates whether the beacon has been added to the collector
	 */
	public boolean addedToCollector() {
		return this._addedToCollector;
	}

	/**
	 * Sets whether the beacon has been added to the collector
	 */
	public void setAddedToCollector(boolean added) {
		this._addedToCollector = added;
	}

	/**
	 * Gets the view grouping tied to the beacon
	 */
	public String getViewGroup() {
		return this._viewGroup;
	}
	
	/**
	 * Sets the view grouping for the beacon
	 */
	public void setViewGroup(String viewGroup) {
		this._viewGroup = viewGroup;
	}
	
	/**
	 * Gets the AB Test associated with the beacon
	 */
	public String getAbTest() {
		return this._abTest;
	}
	
	/**
	 * Sets the AB Test associated with the beacon
	 */
	public void setAbTest(String abTest) {
		this._abTest = abTest;
	}
	
	/**
	 * Sets the (index based) custom dimensions associated with the beacon.
	 * Each element in the array corresponds to the index of the custom dimension.
	 */
	public void setCustomDimensions(String[] customDimensions) {
		this._customDimensions = customDimensions;
	}
	
	/**
	 * Gets the (index based) custom dimensions associated with the beacon.
	 * Each element in the array corresponds to the index of the custom dimension.
	 */
	public String[] getCustomDimensions() {
		return this._customDimensions;
	}

	/**
	 * Gets whether the beacon may be deferred.
	 */
	public boolean isDeferable() {
		return _deferrable;
	}

	/**
	 * Sets the flag whether the beacon should be deferred.
	 */
	public void setDeferable(boolean deferrable) {
		this._deferrable = deferrable;
	}

	/**
	 * Gets the type of beacon this instance represents
	 */
	@PublicApi
	@Keep
	public BeaconType getBeaconType() {
		// Subclasses override this; in serialize, the index of the returned type picks the
		// record's beacon type.
		return BeaconType.BATCH;
	}
	
	/**
	 * Serialize a beacon
	 */
	@PublicApi
	@Keep
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder record) {
		
		if (record == null)
			return;
		
		// A null timestamp leaves the record's timestamp untouched.
		if(this._timestamp != null)
			record.timestamp = this._timestamp.getTime();
		
		// Maps by numeric index into the batch enum's declaration order, e.g. API_CUSTOM_TIMER
		// with index 9 picks the tenth batch constant; an index past the end leaves the type
		// unset.
		if (this.getBeaconType().getIndex() < ClientBeaconBatch.BeaconType.values().length)
			record.beacon_type = ClientBeaconBatch.BeaconType.values()[this.getBeaconType().getIndex()];
					
		// Null or empty A/B test and view group values are left out of the record.
		if (this._abTest != null && _abTest.length() > 0)
			record.ab_test = this._abTest;

		if(this._viewGroup != null && this._viewGroup.length() > 0)
			record.page_group = this._viewGroup;
		
		if(this._customDimensions != null) {
			// Every entry is written, with null or empty ones as "", so positions stay aligned
			// with dimension indexes, e.g. {"a", null, ""} becomes "a", "", "".
			record.custom_dimensions = new ArrayList<String>();
			for(String dim : this._customDimensions) {
				String dimension = "";
				if(dim != null && dim.length() > 0)
					dimension = dim;
				record.custom_dimensions.add(dimension);
			}
		}
		
	}
		
	/**
	 * Called prior to sending a beacon to ensure it is valid
	 */
	@PublicApi
	@Keep
	public boolean validate() {

		// Check if custom dimensions by name have been added for deferred validation
		if( this._deferredCustomDimensions != null && !this._deferredCustomDimensions.isEmpty() ) {

			// Make sure there is config metadata to validate against
			try {
				// Without a loaded config nothing is removed, so validate returns false and the
				// beacon stays invalid until the config arrives.
				MPConfigPageParams pageParams = MPConfig.sharedInstance().getConfig();
				if( pageParams != null ) {
					Iterator<Map.Entry<String, String>> itr = this._deferredCustomDimensions.entrySet().iterator();
					while(itr.hasNext()) {
						Map.Entry<String, String> e = itr.next();
						String dimensionName = e.getKey();

						// If the dimension config metadata can be found, update custom dimension mapped
						// to the actual index.  Otherwise, eat the error and remove the deferred custom dimension.
						MPConfigDimension dimension = pageParams.getDimension(dimensionName);
						if(dimension != null) {
							// Writes the value into the array slot at the config index of the
							// named dimension; a name not found in the config is dropped rather
							// than kept.
							this._customDimensions[dimension.getIndex()] = e.getValue();

						} else {
							Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Dimension '" + dimensionName + "' not found in config, removing.");
						}

						// Remove the deferred custom dimension after validation attempt
						itr.remove();
					} // End while
				}
			} catch (Exception e) {
				// An exception stops the loop and leaves the unvisited entries pending, so the
				// result below is false.
				Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Error applying deferred custom dimensions", e);
			}

			// Return whether all deferred dimensions have been validated
			return this._deferredCustomDimensions.isEmpty();
		}

		// With nothing deferred there is nothing to resolve.
		return true;
	}

	/**
	 * Sets the page dimensions associated to the beacon.
	 * This is called automatically during the constructor.
	 */
	@PublicApi
	@Keep
	public void updatePageDimensions() {
		// Without a shared MPulseInternal the defaults stay: empty strings and null dimensions.
		if(MPulseInternal.sharedInstance() != null) {
			Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Updating dimensions on beacon: " + this.toString());
			// Replaces any values set earlier on this beacon with the current page state.
			this._viewGroup = MPulseInternal.sharedInstance().getViewGroup();
			this._abTest = MPulseInternal.sharedInstance().getABTest();
			this._customDimensions = MPulseInternal.sharedInstance().getDimensions();
			this._deferredCustomDimensions = MPulseInternal.sharedInstance().getDeferredDimensions();
		}
	}

	/**
	 * Clears page dimensions bound to the beacon
	 */
	@PublicApi
	@Keep
	public void clearPageDimensions() {
		Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Clearing dimensions on beacon: " + this.toString());
		// Afterwards serialize writes no A/B test, view group or dimensions, and validate has
		// nothing deferred.
		this._viewGroup = "";
		this._abTest = "";
		this._customDimensions = null;
		this._deferredCustomDimensions = null;
	}

	/**
	 * Gets the duration.  Override in subclass to provide the duration.
	 * If duration is not applicable, returns -1.
	 */
	@PublicApi
	@Keep
	public double getDuration() {
		return -1;
	}


}

package com.akamai.mpulse.android.demographics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.MPContext;

public class MPGeoLocation {
	private static final String LOG_TAG = "MPGeoLocation";
	private Location _location;
	private LocationManager _locationManager;
	private String _locationProvider;

	// Hide MPGeoLocation constructor:
	private MPGeoLocation() {
		this.setupLocationManager();
	}

	// Our singleton MPGeoLocation instance:
	private static MPGeoLocation s_geoLocationInstance = null;

	// Lock used for synchronization:
	private static final Object s_sharedLockObject = new Object();

	/**
	 * Access singleton MPGeoLocation instance.
	 * 
	 * @return instance of MPGeoLocation namespace.
	 */

	public static MPGeoLocation sharedInstance() {
		synchronized (s_sharedLockObject) {
			if (s_geoLocationInstance == null) {
				s_geoLocationInstance = new MPGeoLocation();
			}
		}
		// Read outside the lock, but once set the instance is never replaced.
		return s_geoLocationInstance;
	}

	/**
	 * Get latitude of user.
	 * 
	 * @return latitude of geolocation api.
	 */
	public float getLatitude() {
		// Without a usable provider this returns 0.0f, which callers cannot tell apart from a real
		// latitude of zero.
		if (_locationManager == null) {
			return 0.0f;
		}
		
		try{
			// On SecurityException the previous _location is kept, so a stale fix from an earlier
			// call can still be returned.
			_location = _locationManager.getLastKnownLocation(_locationProvider);
		}catch(SecurityException e){
			//If the user hasn't provide permission in this case etc..
			Logger.w(LOG_TAG + " Unable to determine latitude, location information  not available. Error: "+ e.getMessage());
		}
		
		if (_location != null) {
			// Narrowing the double to float keeps about seven significant digits.
			return (float) _location.getLatitude();
		}
		return 0.0f;

	}

	/**
	 * Get longitude of user.
	 * 
	 * @return longitude of geolocation.
	 */

	public float getLongitude() {
		if (_locationManager == null) {
			return 0.0f;
		}
		try{
			_location = _locationManager.getLastKnownLocation(_locationProvider);
		}catch(SecurityException e){
			//If the user hasn't provide permission in this case etc..
			Logger.w(LOG_TAG + " Unable to determine longitude, location information  not available. Error: "+ e.getMessage());
		}
		
		
		if (_location != null) {
			return (float) _location.getLongitude();
		}
		return 0.0f;
	}

	/**
	 * Setup location manager 
	 */
	private void setupLocationManager() {
		// The context is read once at construction; if it is null here, the singleton never gets a
		// location manager, even after a context becomes available later.
		Context context = MPContext.sharedInstance().getContext();

		if (context == null) {
			Logger.w(LOG_TAG
					+ " Activity instance not available. MPGeoLocation instance cannot function without an Activity instance.");
			return;
		}

		// Get the current latitude and longitude (if available):
		_locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (_locationManager != null) {
			// Find the best geo-location provider to use:
			Criteria bestProvider = new Criteria();
			bestProvider.setAccuracy(Criteria.ACCURACY_COARSE);
			// Bearing and speed accuracy setters exist only from Gingerbread onward, so older
			// platforms skip them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				bestProvider.setBearingAccuracy(Criteria.ACCURACY_LOW);
			}
			bestProvider.setCostAllowed(false);
			bestProvider.setPowerRequirement(Criteria.POWER_LOW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				bestProvider.setSpeedAccuracy(Criteria.ACCURACY_LOW);
			}
			bestProvider.setSpeedRequired(false);
			// Passing true limits the choice to enabled providers; a null result means none
			// matched, so the manager is dropped and both getters return 0.0f.
			_locationProvider = _locationManager.getBestProvider(bestProvider,true);
			if (_locationProvider == null) {
				// No geo-location provider is available:
				_locationManager = null;
			}
		}
	}
}

/*
 * Collects device and app details for mPulse demographics on Android. The app version comes from
 * the package manager. Manufacturer, model and OS release come from Build, tablet or mobile from
 * the screen configuration, and carrier and connection type from system services. One shared
 * instance lives in the inherited s_demographicsSingletonInstance field, guarded by
 * s_sharedLockObject. setContext always replaces it, while sharedInstance creates it from the
 * MPContext context only if none exists. The constructor reads the version, services and files
 * directory once, and the getters answer from those values or from Build.
 */
package com.akamai.mpulse.android.demographics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.MPContext;
import com.akamai.mpulse.core.MPulseException;
import com.akamai.mpulse.core.demographics.MPDemographicsBase;

import java.io.File;

public class MPDemographics extends MPDemographicsBase
{
	static private final String LOG_TAG = "MPDemographics";

	private static final String TABLET = "Tablet";
	private static final String MOBILE = "Mobile";

	/*
	 * Singleton Instance and locking object
	 */
	private static final Object s_sharedLockObject = new Object();

	/**
	 * Holds either versionName alone or versionName followed by the version code in parentheses;
	 * stays null when the package lookup fails or no context is given.
	 */
	private String _applicationVersion = null;

	/**
	 * Both managers are fetched once in the constructor; the getters check for null and fall back
	 * to null or "unknown".
	 */
	private TelephonyManager _telephonyManager = null;
	private ConnectivityManager _connectivityManager = null;
	private File _applicationDirectory = null;

	/**
	 * Constructor for Activity
	 * 
	 * @param a Activity context
	 */
	private MPDemographics(Activity a) {
		// Delegates with the application context, so the services and files directory come from
		// the application rather than from the Activity.
		this(a.getApplicationContext());
	}

	/**
	 * Constructor for Application Context
	 * 
	 * @param c Application context
	 */
	private MPDemographics(Context c) {
		initApplicationVersion(c);
		_telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		_connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		setApplicationDirectory(c.getFilesDir());
	}

	/**
	 * Set context
	 *
	 * @param context will obtain a new singleton instance of MPDemographics bound to Context Object
	 */
	public static void setContext(Context context) {
		synchronized (s_sharedLockObject) {
			// Always builds a fresh instance and discards any earlier one, so the version,
			// services and files directory are read again from the new context.
			s_demographicsSingletonInstance = new MPDemographics(context);
		}
	}

	/**
	 * Shared singleton instance for the demographics module
	 * If context was not set using #setContext(context), this will try to grab the context of the MPContext instance
	 * 
	 * @return the shared singleton instance
	 */
	public static MPDemographicsBase sharedInstance() {
		// singleton instance
		synchronized (s_sharedLockObject) {
			// Runs only when no instance exists yet; an instance installed by setContext is
			// returned unchanged.
			if (s_demographicsSingletonInstance == null) {
				Context c = getSharedContext();

				if (c == null) {
					Logger.w("AkaSdkLogger-mpulse",
									LOG_TAG+" Activity context not available. MPDemographics instance cannot function without an Activity instance.");
					// Nothing is stored on this path, so callers must handle null, and a later
					// call retries once MPContext has a context.
					return null;
				}

				s_demographicsSingletonInstance = new MPDemographics(c);
			}
			return s_demographicsSingletonInstance;
		}
	}	

	/**
	 * @return the MPContext context, or null when there is none
	 */
	private static Context getSharedContext() {
		try {
			// MPContext throws MPulseException when it has no context yet, and that case is
			// treated the same as a null context.
			return MPContext.sharedInstance().getContext();
		} catch (MPulseException ex) {
			// context not set yet
			return null;
		}
	}

	/**
	 * Initialize and store the Application version for future retrieval
	 * 
	 * @param c the Context
	 */
	private void initApplicationVersion(Context c) {
		if (c != null) {
			try {
				PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				_applicationVersion = info.versionName;
				// A version code of 0 is left out: name 2.3 with code 45 gives 2.3 (45), while
				// with code 0 it gives just 2.3.
				if (info.versionCode != 0) {
					_applicationVersion += " (" + info.versionCode + ")";
				}
			} catch (Exception e) {
				Logger.dd("AkaSdkLogger-mpulse",LOG_TAG+" Unable to obtain package information.", e);
			}
		}
	}

	/**
	 * @return Returns the instance's application version
	 */
	@Override
	public String getApplicationVersion() {
		return _applicationVersion;
	}

	/**
	 * @return Returns the instance's Mobile Device Manufacturer
	 */
	@Override
	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * @return Returns the instance's Mobile Device Model
	 */
	@Override
	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * @return Returns the instance's Mobile Device Type (Tablet, Mobile)
	 */
	@Override
	public String getDeviceType() {
		return isTablet() ? TABLET : MOBILE;
	}

	@SuppressWarnings("deprecation")
	private boolean isTablet() {
		// Uses the MPContext context rather than anything stored by this instance; a null context,
		// or an MPContext not set up yet, means Mobile.
		final Context ctx = getSharedContext();
		if (ctx == null) {
			return false;
		}
		// An extra-large screen layout is required first; any smaller size class is reported as
		// Mobile without reading the display.
		boolean xlarge = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			Object windowService = ctx.getSystemService(Context.WINDOW_SERVICE);

			if (windowService instanceof WindowManager) {
				((WindowManager) windowService).getDefaultDisplay().getMetrics(metrics);
			} else {
				return false;
			}

			// Only these density buckets count: an extra-large screen at XHIGH is a Tablet, while
			// one at an unlisted density such as XXHIGH is Mobile.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Returns the instance's Mobile Device Operating System Version
	 */
	@Override
	public String getOSVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * @return Returns the instance's Carrier Name
	 */
	@Override
	public String getCarrierName() {
		if (_telephonyManager != null)
			return _telephonyManager.getNetworkOperatorName();
		return null;
	}

	/**
	 * @return Returns the instance's Mobile Device Connection Type (WiFi, LTE, 4G, 3G, 2G, unknown, none)
	 */
	@Override
	public String getConnectionType() {
		String connectionType = "unknown";
		if (_connectivityManager != null) {
			NetworkInfo wifi = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo cell = _connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// WiFi is checked first, so it is reported even when the mobile network is also
			// connected.
			if (wifi != null && wifi.isConnected()) {
				connectionType = "WiFi";
			} else if (cell != null && cell.isConnected()) {
				String networkSubTypeName = cell.getSubtypeName();
				// The substring checks run in order and the first hit wins, so a name containing
				// LTE is reported as LTE. A name with none of the markers, such as HSPA, gives
				// unknown.
				if (networkSubTypeName.contains("LTE")) {
					connectionType = "LTE";
				} else if (networkSubTypeName.contains("4G")) {
					connectionType = "4G";
				} else if (networkSubTypeName.contains("3G")) {
					connectionType = "3G";
				} else if (networkSubTypeName.contains("2G")) {
					connectionType = "2G";
				} else {
					connectionType = "unknown";
				}
			} else {
				// When neither network is connected, or neither network info is available, the
				// result is none.
				connectionType = "none";
			}
		}
		return connectionType;
	}

	/**
	 * Return the application directory
	 *
	 * @return File object
	 */
	public File getApplicationDirectory() {
		return _applicationDirectory;
	}

	/**
	 * set the application directory object
	 *
	 * @param applicationDirectory the application directory
	 */
	public void setApplicationDirectory(File applicationDirectory) {
		// Overwrites the files directory captured in the constructor.
		this._applicationDirectory = applicationDirectory;
	}

}

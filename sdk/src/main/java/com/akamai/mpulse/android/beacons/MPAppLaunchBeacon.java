/*
 * Reports an app launch and whether it is the first one recorded on this device. The constructor
 * reads a properties file located by MPUtilities. When the install flag there is not true, it
 * marks the beacon as first install and writes the flag back at once, so later launches report
 * false. serialize adds that flag to the base record.
 */
package com.akamai.mpulse.android.beacons;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.MPUtilities;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

@PublicApi
@Keep
public class MPAppLaunchBeacon extends MPBeacon {
	
	private static final String LOG_TAG = "MPAppLaunchBeacon";

	private boolean _isFirstInstall;

	/**
	 * Creates a new app launch beacon object.
	 */
	public MPAppLaunchBeacon() throws Exception {
		
		clearPageDimensions();
		
		// With no data file the flag check is skipped and the beacon reports false; a file that
		// cannot be opened or read throws, and the exception reaches the handler in sendBeacon.
		File propsFile = MPUtilities.getMPulseDataFile();
		if(propsFile != null) {
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(propsFile);
			try {				
				// Stores all properties of the String type (key-value pairs) 
				// in the properties list by reading from a file input stream
				props.load(fis);
			}
			finally {
				fis.close();
			}
			
			// parseBoolean gives false for a missing key and for any text other than true
			// (ignoring case), so both cases count as a first launch.
			boolean firstInstallBeaconSent = Boolean.parseBoolean(props.getProperty(MPUtilities.MPULSE_INSTALL_BEACON_SENT));
			if(!firstInstallBeaconSent) {
				Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Detected first launch of this app.");
				this.setFirstInstall(true);
				
				// The flag is stored while constructing, before the beacon is queued, and store
				// rewrites the whole file with every property that was loaded.
				props.put(MPUtilities.MPULSE_INSTALL_BEACON_SENT, "true");
				FileOutputStream fos = new FileOutputStream(propsFile);
				try {
					props.store(fos, null);
				}
				finally {
					fos.close();
				}
			}
		}

	}

	@PublicApi
	@Keep
	public static void sendBeacon() {

		// Any read or write exception is logged, and no launch beacon is queued for this launch.
		try {
			MPAppLaunchBeacon lb = new MPAppLaunchBeacon();
			MPBeaconCollector.sharedInstance().addBeacon(lb);
		} catch (Exception e) {
			Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to read/write properties file for first install beacon.", e);
		}

	}
	
	@PublicApi
	@Keep
	public boolean isFirstInstall() {
		return _isFirstInstall;
	}
	
	@PublicApi
	@Keep
	public void setFirstInstall(boolean isFirstInstall) {
		this._isFirstInstall = isFirstInstall;
	}
	
	// overrides
	@PublicApi
	@Keep
	@Override
	public BeaconType getBeaconType() {
		return BeaconType.APP_LAUNCH;
	}
	
	@PublicApi
	@Keep
	@Override
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder br) {
		super.serialize(br);
		
		if(br == null) return;
		
		ClientBeaconBatch.ClientBeaconRecord.AppLaunchData.Builder bldr = new ClientBeaconBatch.ClientBeaconRecord.AppLaunchData.Builder();
		
	    // set is first install
	    bldr.is_first_install = this._isFirstInstall;
		
		br.app_launch_data = bldr.build();
		
	}

}

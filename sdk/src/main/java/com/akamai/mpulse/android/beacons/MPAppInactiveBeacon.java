/*
 * Signals that the app went inactive: sendBeacon queues a beacon with its page dimensions cleared
 * and at once asks the shared collector to send its batch, so queued beacons go out with it.
 */
package com.akamai.mpulse.android.beacons;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

@PublicApi
@Keep
public class MPAppInactiveBeacon extends MPBeacon {
	
	public MPAppInactiveBeacon() {
		clearPageDimensions();
	}
	
	@PublicApi
	@Keep
	public static void sendBeacon() {
		MPAppInactiveBeacon ab = new MPAppInactiveBeacon();
		MPBeaconCollector.sharedInstance().addBeacon(ab);
		MPBeaconCollector.sharedInstance().sendBatch();
	}
	
	@Override
	@PublicApi
	@Keep
	public BeaconType getBeaconType() {
		return BeaconType.APP_INACTIVE;
	}

}

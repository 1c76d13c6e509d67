/*
 * Base for recorded events: holds a settable long timestamp, and each subclass reports its event
 * type.
 */
package com.akamai.mpulse.core.beacons.collector;

public abstract class BeaconEvent {
	
	private long _timeStamp;
	
	public long getTimeStamp() {
		return _timeStamp;
	}
	
	public void setTimeStamp(long time) {
		_timeStamp = time;
	}
	
	public abstract BeaconEventType getEventType();
}

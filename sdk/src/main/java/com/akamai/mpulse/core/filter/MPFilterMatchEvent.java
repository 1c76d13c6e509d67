/*
 * Carries the beacon that matched a filter. MPFilterManager passes itself as the source, so
 * listeners can read both the manager and the beacon.
 */
package com.akamai.mpulse.core.filter;

import com.akamai.mpulse.core.beacons.MPBeacon;

import java.util.EventObject;

public class MPFilterMatchEvent extends EventObject
{
	private final MPBeacon _beacon;
	  /**
	   * Creates an event for a beacon that matched a filter
	   * @param source is the source of the event. Could be an object or coming
	   * from a system event
	   * @param beacon the beacon that matched
	   */
	  public MPFilterMatchEvent(Object source,MPBeacon beacon) 
	  {
		  super(source);
		  _beacon = beacon;
	  }
	

	  public MPBeacon getBeacon()
	  {
		  return _beacon;
	  }
}

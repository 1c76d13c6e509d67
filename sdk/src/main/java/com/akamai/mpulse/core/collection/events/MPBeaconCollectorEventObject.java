package com.akamai.mpulse.core.collection.events;

import com.akamai.mpulse.core.beacons.MPBeacon;

import java.util.EventObject;

/**
 * Base class for any custom event type fired by the beacon collector.
 */

public class MPBeaconCollectorEventObject extends EventObject
{
	/**
	 * Fixed so serialized instances stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private final MPBeacon _beacon;

	/**
	 * Construct an event object.
	 * @param source The object that is associated with this event
	 * @param beacon Beacon object
	 */

	public MPBeaconCollectorEventObject(Object source, MPBeacon beacon) {
		// EventObject rejects a null source, so callers must always supply one.
		super(source);
		_beacon = beacon;
	}

	public MPBeacon getBeacon()
	{
		return _beacon;
	}
}

package com.akamai.mpulse.core.collection.events;

import com.akamai.mpulse.core.beacons.MPBeacon;

/**
 * A DropEventObject can be thrown once for every beacon dropped for any reason.
 * This object informs the listener of what beacon was dropped and where.
 */

public class MPBeaconCollectorDropEventObject extends MPBeaconCollectorEventObject
{
	private static final long serialVersionUID = 1L;

	/** The name of the action that was being performed when the drop occurred */
	private final String _dropSourceName;

	/**
	 * Construct a drop event object.
	 * @param source The name of the source where the drop occurred
	 * @param beacon The beacon that was dropped
	 */

	public MPBeaconCollectorDropEventObject(String source, MPBeacon beacon) {
		super(source, beacon);
		// The source name is both the EventObject source and this field, so getSource() and
		// getSourceName() return the same string.
		_dropSourceName = source;
	}

	/**
	 * Returns the name of the source where the beacon was dropped.
	 */

	public String getSourceName() {
		return this._dropSourceName;
	}
}

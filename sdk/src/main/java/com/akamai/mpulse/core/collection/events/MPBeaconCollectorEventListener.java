package com.akamai.mpulse.core.collection.events;

/**
 * Event listener for events coming from the Collector
 * e.g. when the Collector drops a beacon.
 */

public interface MPBeaconCollectorEventListener {

    /**
     * Called when a beacon has been dropped
     */

    public void beaconDropped(MPBeaconCollectorDropEventObject object);
    /**
     * Called when a beacon has been added
     */

    public void beaconAdded(MPBeaconCollectorEventObject object);
}

/*
 * Kinds of beacon, each with a numeric index and a type string; MPBeacon.serialize uses the index
 * to pick the matching batch record type.
 */
package com.akamai.mpulse.core.beacons.collector;

/**
 * ENUM for the types of beacons
 */
public enum BeaconType {
	
	PAGE_VIEW(0, "page view"),
	MANUAL(1, "manual"),
	SPA(2, "spa"),
	SPA_HARD(3, "spa_hard"),
	XHR(4, "xhr"),
	CLICK(5, "click"),
	API(6, "api"),
	API_NETWORK_REQUEST(7, "api_network_request"),
	API_CUSTOM_METRIC(8, "api_custom_metric"),
	API_CUSTOM_TIMER(9, "api_custom_timer"),
	APP_LAUNCH(10, "app_launch"),
	APP_INACTIVE(11, "app_inactive"),
	APP_ERROR(12, "app_error"),
	BATCH(13, "client_batch"),
	/**
	 * The index field is 15, while this constant sits at array position 14.
	 */
	APP_ACTION(15, "app_action");
	
	private final int _index;
	private final String _type;
	
	private static final BeaconType[] s_values;
	static {
		s_values = BeaconType.values();
	}
	
	BeaconType(int index, String type) {
		this._index = index;
		this._type = type;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getType() {
		return _type;
	}
	
	public static BeaconType getTypeForNumber(int index) {
		// Looks up by the index field, which is not the declaration position for APP_ACTION, and
		// returns null for an index no type has.
		for (BeaconType type : s_values) {
			if (type._index == index) {
				return type;
			}
		}
		return null;
	}

}

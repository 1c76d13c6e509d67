/*
 * Kinds of recorded event, each with a numeric index and a text name; static tables built at class
 * load let callers map either one back to a constant.
 */
package com.akamai.mpulse.core.beacons.collector;

import java.util.HashMap;
import java.util.Map;

/**
 * ENUM for the types of events
 */
public enum BeaconEventType {

	UNKNOWN(0, "unknown"),
	CLICK(1, "click"),
	NETWORK(2, "network"),
	LOG(3, "log");
	
	private final int _index;
	private final String _name;

	private static final BeaconEventType[] s_values;
	private static final Map<String, BeaconEventType> s_names = new HashMap<String, BeaconEventType>();
	static {
		s_values = BeaconEventType.values();
		for (BeaconEventType type : s_values) {
			s_names.put(type.getName(), type);
		}
	}
	
	BeaconEventType(int index, String name) {
		this._index = index;
		this._name = name;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getName() {
		return _name;
	}
	
	public static BeaconEventType fromIndex(int index) {
		// Looks up by array position, which matches the index field here, e.g. fromIndex(2) gives
		// NETWORK; out of range gives null.
		return index >= 0 && index < s_values.length ? s_values[index] : null; 
	}
	
	public static BeaconEventType fromName(String name) {
		return s_names.get(name);
	}
	
	
}

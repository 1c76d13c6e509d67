/*
 * Names the channel through which an error was reported, with a numeric index and a text name for
 * each constant and lookups by either.
 */
package com.akamai.mpulse.core.beacons.collector;

import java.util.HashMap;
import java.util.Map;

public enum BeaconErrorVia {
	UNKNOWN(0, "unknown"),
	APP(1, "app"),
	/**
	 * fromName needs the exact text including spaces, "global exception handler".
	 */
	GLOBAL_EXCEPTION_HANDLER(2, "global exception handler"),
	NETWORK(3, "network"),
	CONSOLE(4, "console"),
	EVENTHANDLER(5, "eventhandler"),
	TIMEOUT(6, "timeout");

	private final int _index;
	private final String _name;

	private static final BeaconErrorVia[] s_values;
	private static final Map<String, BeaconErrorVia> s_names = new HashMap<String, BeaconErrorVia>();
	static {
		s_values = BeaconErrorVia.values();
		for (BeaconErrorVia source : s_values) {
			s_names.put(source.getName(), source);
		}
	}
	
	BeaconErrorVia(int index, String name) {
		this._index = index;
		this._name = name;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getName() {
		return _name;
	}
	
	public static BeaconErrorVia fromIndex(int index) {
		// Positions 0 to 6 match the declared indexes, so fromIndex(3) gives NETWORK; anything
		// outside that range gives null.
		return index >= 0 && index < s_values.length ? s_values[index] : null; 
	}
	
	public static BeaconErrorVia fromName(String name) {
		return s_names.get(name);
	}
}

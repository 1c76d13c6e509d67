/*
 * Names where an error came from; each constant carries a numeric index and a text name, with
 * lookups by either.
 */
package com.akamai.mpulse.core.beacons.collector;

import java.util.HashMap;
import java.util.Map;

public enum BeaconErrorSource {
	UNKNOWN(0, "unknown"),
	APP(1, "app"),
	BOOMERANG(2, "boomerang");

	private final int _index;
	private final String _name;

	private static final BeaconErrorSource[] s_values;
	private static final Map<String, BeaconErrorSource> s_names = new HashMap<String, BeaconErrorSource>();
	static {
		// Built once at class load, after all constants exist; fromIndex goes by array position,
		// which equals the index field for these three.
		s_values = BeaconErrorSource.values();
		for (BeaconErrorSource source : s_values) {
			s_names.put(source.getName(), source);
		}
	}
	
	BeaconErrorSource(int index, String name) {
		this._index = index;
		this._name = name;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getName() {
		return _name;
	}
	
	public static BeaconErrorSource fromIndex(int index) {
		return index >= 0 && index < s_values.length ? s_values[index] : null; 
	}
	
	public static BeaconErrorSource fromName(String name) {
		// Exact, case-sensitive match; an unknown or null name gives null.
		return s_names.get(name);
	}
}

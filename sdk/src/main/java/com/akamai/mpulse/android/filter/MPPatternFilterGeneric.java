/*
 * Holds a compiled regular expression, a default view group and a name, and hands every match to a
 * CallableFilterMatcher. It passes itself along so the callback can read the pattern and view
 * group. The same pattern field can therefore act as a whole-URL regex or an escaped substring
 * pattern, depending on the callback.
 */
package com.akamai.mpulse.android.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.filter.MPFilterResult;

import java.util.regex.Pattern;

/**
 * Generic implementation of a MPPatternFilter. The matching itself is
 * delegated to a CallableFilterMatcher.
 * 
 */
@PublicApi
@Keep
public class MPPatternFilterGeneric implements MPPatternFilter {

	/** Regular Expression to use when deriving matches */
	private Pattern _pattern;

	/** Matching callable that performs the match */
	private CallableFilterMatcher _callable;

	/** View group name */
	private String _viewGroupName;

	/** Filter name */
	private String _filterName;

	/**
	 * Constructor: Instantiates a new filter
	 * 
	 * @param name filter name
	 * @param pattern regular expression
	 * @param viewGroupName default view group name
	 * @param callback the callback used to perform the match
	 */
	public MPPatternFilterGeneric(String name, String pattern, String viewGroupName, CallableFilterMatcher callback) {
		_filterName = name;
		// Compiling happens at construction, so a null or invalid pattern throws here and no
		// filter is created.
		_pattern = Pattern.compile(pattern);
		_callable = callback;
		// May be null; the substring filters built by the manager pass null here.
		_viewGroupName = viewGroupName;
	}

	/**
	 * Gets the default view group name
	 * 
	 * @return the internal view group name (if defined)
	 */
	public String getViewGroup() {
		return _viewGroupName;
	}

	/**
	 * Sets the default view group name
	 * 
	 * @param group String of group name
	 */
	public void setViewGroup(String group) {
		_viewGroupName = group;
	}

	/**
	 * Gets the matching callable
	 * 
	 * @return CallableFilterMatcher
	 */
	public CallableFilterMatcher getCallable() {
		return _callable;
	}

	/**
	 * Sets the callable used to match beacons against this filter.
	 * 
	 * @param callback CallableFilterMatcher type
	 */
	public void setCallable(CallableFilterMatcher callback) {
		// Replacing the callable changes how beacons are matched without recompiling the pattern.
		_callable = callback;
	}

	/**
	 * Gets the filter name
	 * 
	 * @return name of filter
	 */
	public String getFilterName() {
		return _filterName;
	}

	/**
	 * Sets the filter name
	 * 
	 * @param name name of filter to set
	 */
	public void setFilterName(String name) {
		_filterName = name;
	}

	/**
	 * Gets the pattern used for matching
	 * 
	 * @return Pattern
	 */
	public Pattern getPattern() {
		return _pattern;
	}

	/**
	 * Sets the pattern used for matching
	 * 
	 * @param pattern Formatted regular expression
	 */
	@Override
	public void setPattern(String pattern) {
		// If compiling throws, the assignment does not happen and the previous pattern stays in
		// place.
		_pattern = Pattern.compile(pattern);
	}

	/**
	 * Matches the beacon by delegating to the callable
	 * 
	 * @param beacon the beacon to match
	 * @return the filter result
	 */
	@Override
	@PublicApi
	@Keep
	public MPFilterResult match(MPBeacon beacon) {
		// A null callable makes this call throw.
		return _callable.call(beacon, this);
	}

}

package com.akamai.mpulse.android.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.filter.MPFilter;
import com.akamai.mpulse.core.filter.MPFilterResult;

/**
 * The MPPatternFilter represents a filter which will be applied to a beacon
 * and will derive a viewGroupName if the beacon passes the filter.
 * 
 */
@PublicApi
@Keep
public interface MPPatternFilter extends MPFilter {

	/**
	 * Sets a pattern for the filter
	 * 
	 * @param pattern String of pattern matching criteria
	 */
	@PublicApi
	@Keep
	public void setPattern(String pattern);

	/**
	 * Matches a beacon and derives a view group name should the beacon
	 * pass the pattern matching.
	 * 
	 * @param beacon beacon to match
	 * @return the filter result
	 */
	@Override
	@PublicApi
	@Keep
	public MPFilterResult match(MPBeacon beacon);
}

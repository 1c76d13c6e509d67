/*
 * Callback through which an MPPatternFilterGeneric delegates matching: it gets the beacon plus the
 * filter itself, for its pattern and view group, and returns the result.
 */
package com.akamai.mpulse.android.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.AkamaiInternal;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.filter.MPFilterResult;

/*
 * The call() method matches a beacon against a filter and returns the filter result.
 */
@AkamaiInternal
@Keep
public interface CallableFilterMatcher {

	@AkamaiInternal
	@Keep
	public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric filter);
}

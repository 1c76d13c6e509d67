package com.akamai.mpulse.android.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.filter.MPFilterResult;

/**
 * Common interface to implement Url based filters.
 * 
 */
@PublicApi
@Keep
public interface MPUrlFilter {

	/**
	 * Run filter on URL
	 * 
	 * @param url String of URL
	 * @return the filter result
	 */
	@PublicApi
	@Keep
	public MPFilterResult match(String url);
}

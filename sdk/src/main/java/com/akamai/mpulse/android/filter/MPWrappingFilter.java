package com.akamai.mpulse.android.filter;

import com.akamai.mpulse.core.filter.MPFilter;

/**
 * Common interface to implement Wrapping filters.
 * 
 */
public interface MPWrappingFilter extends MPFilter {

	/**
	 * Sets filter
	 * 
	 * @param urlFilter UrlFilter type
	 */
	void setFilter(MPUrlFilter urlFilter);

	/**
	 * Sets filters
	 * @param filter MPFilter type
	 */
	void setFilters(MPFilter[] filter);

}

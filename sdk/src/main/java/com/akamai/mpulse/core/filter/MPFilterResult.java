/*
 * Mutable value a filter returns from match, holding whether it matched and an optional view group
 * name. MPFilterManager reads both and applies a non-empty view group to the beacon. A new result
 * reports no match and an empty view group, so a filter that returns it unchanged is skipped.
 */
package com.akamai.mpulse.core.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;

/**
 * - MPFilterResult
 * <br>
 * <br>
 * This class stores whether a filter has been
 * matched and the view group relating to the filter
 */
@PublicApi
@Keep
public class MPFilterResult 
{
	private String _viewGroup = "";
	private boolean _matched = false;
	
	/**
	 * Empty constructor, do nothing
	 */
	@PublicApi
	@Keep
	public MPFilterResult()
	{
		
	}
	
	/**
	 * - getViewGroup
	 * <br>
	 * Returns the current value of the viewgroup
	 * @return String Returns the current view group
	 */
	@PublicApi
	@Keep
	public String getViewGroup()
	{
		return _viewGroup;
	}
	
	/**
	 * - setViewGroup
	 * <br>
	 * Updates the value of the viewgroup
	 * @param viewGroup Represents the new viewgroup
	 */
	@PublicApi
	@Keep
	public void setViewGroup(final String viewGroup)
	{
		// Null and empty values are accepted; the manager ignores both when copying to the beacon.
		_viewGroup = viewGroup;
	}
	
	/**
	 * - matched
	 * <br>
	 * Returns the value of the current match
	 * @return boolean Return the current match
	 */
	@PublicApi
	@Keep
	public boolean matched()
	{
		return _matched;
	}
	
	/**
	 * - setMatched
	 * Sets the matched value of the filter
	 * @param matched Represents the value of matched
	 */
	@PublicApi
	@Keep
	public void setMatched(final boolean matched)
	{
		_matched = matched;
	}
}

/*
 * Callback told of each beacon that a notifying filter matched.
 */
package com.akamai.mpulse.core.filter;

public interface MPFilterEventListener 
{
	public void onMatched(MPFilterMatchEvent event);
}

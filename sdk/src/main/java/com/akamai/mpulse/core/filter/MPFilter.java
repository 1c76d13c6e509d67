package com.akamai.mpulse.core.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.mpulse.core.beacons.MPBeacon;

/**
 * - MPFilter
 * <br>
 * <br>
 * This is the class responsabile to filter the 
 * main behavior of the SDK to collect data
 */
@PublicApi
@Keep
public interface MPFilter 
{
  /**
   * - match
   * Specifies whether the match to occur is matching the beacon (this)
   * @param beacon Represents the beacon to be matched
   * @return MPFilterResult The result of the match request
   */
  @PublicApi
  @Keep
  public MPFilterResult match(MPBeacon beacon);
}

/*
 * Keeps named beacon filters in five lists (page-params blacklist and whitelist, user blacklist
 * and whitelist, and view-group names) and tests a beacon against one list at a time. Filters
 * enter through addFilter, which either appends or replaces the first entry with the same name.
 * Each match method hands its list to matchFilter. That method runs the filters in insertion order
 * and copies a non-empty view group from the result onto the beacon. On a hit it notifies
 * registered listeners, except for view-group filters, and then stops at that first match.
 */
package com.akamai.mpulse.core.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.config.MPConfigPageParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * - MPFilterManager
 * <br><br>
 * This class is responsible to define a set of rules to be used by capture to filter 
 * user requests and avoid be sent to capture.
 * We use these filters to avoid auto-collecting some requests in site, that the customer
 * does not need to be sent in the beacon.
 */
@PublicApi
@Keep
public class MPFilterManager 
{
  /**
   * Within this class, filled only through the protected add methods with replaceFilterWithName
   * false, so entries are appended and duplicate names can coexist.
   */
  protected List<MPulseFilterInstance> _blackListFilters 		   	= new ArrayList<MPulseFilterInstance>();
  protected List<MPulseFilterInstance> _whiteListFilters 		   	= new ArrayList<MPulseFilterInstance>();
  
  /**
   * Filled by the public add methods, which replace an entry of the same name, so re-adding a name
   * swaps the filter in place instead of growing the list.
   */
  protected List<MPulseFilterInstance> _userBlackListFilters 		= new ArrayList<MPulseFilterInstance>();
  protected List<MPulseFilterInstance> _userWhiteListFilters 		= new ArrayList<MPulseFilterInstance>();
  
  /**
   * Read by matchViewGroupNameFilter, which never notifies listeners for its matches.
   */
  protected List<MPulseFilterInstance> _viewGroupNameFilters 		= new ArrayList<MPulseFilterInstance>();

  /**
   * Notified in registration order each time a notifying match finds a matching filter; duplicates
   * are kept, so a listener added twice is called twice.
   */
  private List<MPFilterEventListener> _listeners					= new ArrayList<MPFilterEventListener>();
  
  private static final String LOG_TAG = "MPFilterManager";
  
  @PublicApi
  @Keep
  public MPFilterManager()
  {
   
  }
  
  @PublicApi
  @Keep
  public boolean hasBlackListFilters()
  { 
    return (!_blackListFilters.isEmpty());
  }
  
  @PublicApi
  @Keep
  public boolean hasWhiteListFilters()
  { 
    return (!_whiteListFilters.isEmpty());
  }
  
  @PublicApi
  @Keep
  public boolean hasUserBlackListFilters()
  { 
    return (!_userBlackListFilters.isEmpty());
  }
  
  @PublicApi
  @Keep
  public boolean hasUserWhiteListFilters()
  { 
    return (!_userWhiteListFilters.isEmpty());
  }

  @PublicApi
  @Keep
  public boolean hasViewGroupNameFilters()
  {
    return (!_viewGroupNameFilters.isEmpty());
  }

  public void consumePageParams(MPConfigPageParams pageParams)
  {
	return;
  }
  
  // Adds the filter, or replaces an existing one with the same name when requested
  private void addFilter(List<MPulseFilterInstance> filters, MPulseFilterInstance newFilter, boolean replaceFilterWithName)
  {
    // Without replacement the filter is simply appended. With it, the first entry whose name
    // equals the new name is overwritten at its index, keeping its place in match order, and null
    // slots are skipped; a null new name never matches, so it is appended.
    // Example: for list [a, b], adding a new b gives [a, b'], and adding c
    // gives [a, b', c].
    if (replaceFilterWithName)
    {
      for (int i = 0; i < filters.size(); i++)
      {
        if (filters.get(i) == null)
        {
          continue;
        }
        
        String filterName = filters.get(i).getName();
        String newName = newFilter.getName();

        if (newName != null && newName.equals(filterName))
        {
          filters.set(i, newFilter);
          return;
        }
      }
    }

    filters.add(newFilter);
  }

  @PublicApi
  @Keep
  public void addBlackListFilter(String filterName, MPFilter filter)
  {
    // Passes replace true, which routes the filter into the user blacklist rather than
    // _blackListFilters.
    addBlackListFilter(filterName, filter, true);
  }

  protected void addBlackListFilter(String filterName, MPFilter filter, boolean replaceFilterWithName)
  {
    MPulseFilterInstance newFilterInstance = new MPulseFilterInstance(filterName, filter);
    
    // The flag picks both the target list and the add mode: true replaces by name in the user
    // list, false appends to the page-params list.
    if (replaceFilterWithName)
      addFilter(_userBlackListFilters, newFilterInstance, replaceFilterWithName);
    else
      addFilter(_blackListFilters, newFilterInstance, replaceFilterWithName);
  }
  
  
  @PublicApi
  @Keep
  public void addWhiteListFilter(String filterName, MPFilter filter)
  {
    addWhiteListFilter(filterName, filter, true);
  }

  protected void addWhiteListFilter(String filterName, MPFilter filter, boolean replaceFilterWithName)
  {
    MPulseFilterInstance newFilterInstance = new MPulseFilterInstance(filterName, filter);
    
    // Same routing as addBlackListFilter: true replaces by name in the user whitelist, false
    // appends to the page-params whitelist.
    if (replaceFilterWithName)
      addFilter(_userWhiteListFilters, newFilterInstance, replaceFilterWithName);
      else
      addFilter(_whiteListFilters, newFilterInstance, replaceFilterWithName);
    
  }
  
  @PublicApi
  @Keep
  public void addUserBlackListFilter(String filterName, MPFilter filter)
  {
    MPulseFilterInstance newFilterInstance = new MPulseFilterInstance(filterName, filter);
    addFilter(_userBlackListFilters, newFilterInstance, true);
  }
  
  @PublicApi
  @Keep
  public void addUserWhiteListFilter(String filterName, MPFilter filter)
  {
    MPulseFilterInstance newFilterInstance = new MPulseFilterInstance(filterName, filter);
    addFilter(_userWhiteListFilters, newFilterInstance, true);
  }
  
  @PublicApi
  @Keep
  public void addMatchEventListener(final MPFilterEventListener listener)
  {
	  // Listeners stay for the life of the manager; the clear methods leave them in place.
	  this._listeners.add(listener);
  }
  
  @PublicApi
  @Keep
  public boolean matchBlackListFilter(MPBeacon beacon)
  {
	  Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Matching against Blacklist PageParams Filters...");
	  // Returns true at the first filter whose result reports matched; an empty list or a null
	  // beacon gives false.
	  return (matchFilter(beacon, _blackListFilters, true,"PageParams BlackList Filters"));
  }
  
  @PublicApi
  @Keep
  public boolean matchWhiteListFilter(MPBeacon beacon)
  {
	  Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Matching against Whitelist PageParams Filters...");
	  return (matchFilter(beacon, _whiteListFilters, true,"PageParams Whitelist Filters"));
  }

  @PublicApi
  @Keep
  public boolean matchViewGroupNameFilter(MPBeacon beacon)
  {
    // Passes notifyMatch false, so a match here still sets the view group but never fires listener
    // events.
    return (matchFilter(beacon, _viewGroupNameFilters, false, "ViewGroup Names Filters"));
  }
  
  @PublicApi
  @Keep
  public void clearWhiteListFilters()
  {
	  // Swaps in a new list rather than emptying the old one, so a reference to the old list held
	  // elsewhere keeps its entries.
	  this._whiteListFilters = new ArrayList<MPulseFilterInstance>();
  }
  
  @PublicApi
  @Keep
  public void clearBlackListFilters()
  {
	  this._blackListFilters = new ArrayList<MPulseFilterInstance>();
  }
  
  @PublicApi
  @Keep
  public void clearUserWhiteListFilters()
  {
	  this._userWhiteListFilters = new ArrayList<MPulseFilterInstance>();
  }
  
  @PublicApi
  @Keep
  public void clearUserBlackListFilters()
  {
	  this._userBlackListFilters = new ArrayList<MPulseFilterInstance>();
  }
  
  @PublicApi
  @Keep
  public boolean matchUserBlackListFilter(MPBeacon beacon)
  {
	  Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Matching against User Blacklist Filters...");
	  return (matchFilter(beacon, _userBlackListFilters, true,"User supplied Blacklist Filters"));
  }
  
  @PublicApi
  @Keep
  public boolean matchUserWhiteListFilter(MPBeacon beacon)
  {
	  Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Matching against User Whitelist Filters...");
	  return (matchFilter(beacon, _userWhiteListFilters, true,"User supplied Whitelist Filters"));
  }

  private boolean matchFilter(MPBeacon beacon, List<MPulseFilterInstance> filters, boolean notifyMatch,String matchName)
  {
	  if (null == matchName)
	  {
		  matchName = "default Filters";
	  }
		
	  // A null beacon never matches and is turned away before any logging calls its toString.
	  if (null == beacon)
	  {
		  return false;
	  }
		
	  // Holds the name of the filter being tested, so the catch block can report which one threw.
	  String filterName = "<emtpy>";
	    
	  // Any exception from a filter, or from a null filter instance in the list, ends the whole
	  // scan with false, so later filters are not tried.
	  try
	  {
		  if (filters.isEmpty()) 
		  {
		      Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " List of filters was empty");
		      return false;
		  }
	      for (int i = 0; i < filters.size(); i++)
	      {
	        MPulseFilterInstance filterInstance = filters.get(i);
	        Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Testing beacon("+beacon.toString()+") with filter: "+filterInstance.getName());
	        MPFilter filter = filterInstance.getFilter();
	        
	        filterName = filterInstance.getName();
	        
	        MPFilterResult filterResult = filter.match(beacon);
	        
	        // A null result counts as no match, and the loop moves on to the next filter.
	        if (null != filterResult)
	        {
	        	MPConfig mpconfig = MPConfig.sharedInstance();
	        	// When the config's network filter option is ALL, a non-empty view group is copied
	        	// to the beacon even if the filter did not match.
	        	if ((null != mpconfig.getConfig())
	        	&& (mpconfig.getConfig().getNetworkRequestFilterOptions() == MPConfigPageParams.NetworkRequestFilterOptions.ALL))
	        	{
	        		String viewGroupName = filterResult.getViewGroup();
	        		
	        		if (null != viewGroupName && !viewGroupName.equals(""))
	        		{
	        			Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " BlackList Filter ("+filterName+") had ViewGroupName: "+viewGroupName);
		          	    beacon.setViewGroup(viewGroupName);
	        		}
	        	}

	        	if (filterResult.matched())
	        	{
	        		// A new event is built for each listener; an exception in one listener is
	        		// logged and the rest still run.
	        		if (!_listeners.isEmpty() && notifyMatch)
	        		{
	        			Iterator<MPFilterEventListener> it = _listeners.iterator();
	        			while (it.hasNext())
	        			{
	        				MPFilterEventListener l = it.next();
	        				try
	        				{
	        					MPFilterMatchEvent eventMatch = new MPFilterMatchEvent(this,beacon);
	        					l.onMatched(eventMatch);
	        				}
	        				catch(Exception e)
	        				{
	        					Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Filter listener caused an exception", e); // Try to continue anyway
	        				}
	        			}
	        		}
	        		
	        		String viewGroupName = filterResult.getViewGroup();
	                Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Filter ("+filterName+") had ViewGroupName: "+viewGroupName);
	        		// Applied after the listeners, so they see the beacon's view group as it was
	        		// before this match, unless the ALL branch above already copied it.
	        		if (null != viewGroupName)
	        		{
	        			if (!viewGroupName.equals("")) 
	        			{
	        				beacon.setViewGroup(viewGroupName);
	        			}
	        		}
	        		
	        		Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + " Filter ("+filterName+"): matched for beacon: "+beacon.toString());
	        		// First match wins: later filters in the list are never evaluated for this
	        		// beacon.
	        		return true;
	        	}
	        }
	      }
	  }
	  catch(Exception e)
	  {
		  Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " An exception occured when iterating match for filter: "+filterName+" matching with Beacon: "+beacon.toString(), e);
		  return false;
	  }
	  // Reached when every filter returned null or an unmatched result.
	  return false;
  }
}

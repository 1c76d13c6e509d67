/*
 * Pairs a filter with the name MPFilterManager uses to replace it and to label log messages; the
 * empty constructor leaves both null.
 */
package com.akamai.mpulse.core.filter;

public class MPulseFilterInstance 
{
  private MPFilter _filter = null;
  private String   _name   = null;
  
  public MPulseFilterInstance()
  {
  }
  
  public MPulseFilterInstance(String filterName, MPFilter filter)
  {
    _name = filterName;
    _filter = filter;
  }

  public MPFilter getFilter() 
  {
    return (_filter);
  }

  public String getName()
  {
    return (_name);
  }
}

/*
 * Resource bundle holding the messages for two not-initialized errors, looked up by the
 * MPulseException keys listed below.
 */
package com.akamai.mpulse.core.localization;

import java.util.ListResourceBundle;

public class Exceptions extends ListResourceBundle
{
  private static final Object[][] s_oContents =
  {
   {"MPulseException.MPulseInternalNotInitialized", 
    "MPulseInternal Singleton has not been initialized."},
   {"MPulseException.MPContextNotInitialized",   "MPContext Singleton has not been initialized."}
  };

  
  @Override
  protected Object[][] getContents()
  {
    return s_oContents;
  }

}

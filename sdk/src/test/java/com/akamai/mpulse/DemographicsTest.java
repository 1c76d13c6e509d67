/*
 * Checks the demographics the SDK reports. Location comes from the Android LocationManager as
 * Robolectric shadows it. Connection and device type come from the network state that setNetwork
 * sets, including with MPContext reset to uninitialized.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.akamai.mpulse.android.MPContext;
import com.akamai.mpulse.android.demographics.MPDemographics;
import com.akamai.mpulse.android.demographics.MPGeoLocation;
import com.akamai.mpulse.core.demographics.MPDemographicsBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DemographicsTest extends SdkTestBase {

    @Test
    public void geoLocationGivesTheDevicePosition() {
        // Both location permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Every provider is enabled with the same fix, so whichever provider is read gives
        // latitude 48.5 and longitude -2.25.
        for (String provider : locationManager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(48.5f);
            location.setLongitude(-2.25f);
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).simulateLocation(location);
        }
        // The context is initialized only after the fixes are simulated.
        MPContext.initializeWithContext(app);

        assertEquals(48.5f, MPGeoLocation.sharedInstance().getLatitude(), 0);
        assertEquals(-2.25f, MPGeoLocation.sharedInstance().getLongitude(), 0);
    }

    @Test
    public void connectionAndDeviceType() {
        MPDemographicsBase demographics = MPDemographics.sharedInstance();
        // Clears MPContext's singleton by reflection; device type still reads "Mobile" both before
        // and after it is initialized again.
        ReflectionHelpers.setStaticField(MPContext.class, "s_instance", null);
        assertEquals("Mobile", demographics.getDeviceType());
        assertEquals("WiFi", demographics.getConnectionType());
        // Mobile subtypes map as follows: "LTE" stays "LTE", "HSPA 3G" becomes "3G", "EVDO"
        // becomes "unknown", and type -1 with no name becomes "none".
        setNetwork(ConnectivityManager.TYPE_MOBILE, "LTE");
        assertEquals("LTE", demographics.getConnectionType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, "HSPA 3G");
        assertEquals("3G", demographics.getConnectionType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, "EVDO");
        assertEquals("unknown", demographics.getConnectionType());
        setNetwork(-1, null);
        assertEquals("none", demographics.getConnectionType());
        MPContext.initializeWithContext(app);
        assertEquals("Mobile", demographics.getDeviceType());
    }
}

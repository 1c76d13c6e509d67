package com.akamai.mpulse.android.obfuscate;

import com.akamai.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.akamai.mpulse.core.MPLog;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.obfuscate.MPBeaconObfuscator;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Obfuscates a beacon URL by removing and redacting the query string.
 */
public class MPURLQueryStringObfuscator  extends MPBeaconObfuscator {

    /** Constant String containing the name of this class. */
    private static final String LOG_TAG = "MPURLQueryStringObfuscator";
    
    /**
     * Only API network request beacons carry a URL this class rewrites, so every other beacon type
     * is reported as not handled.
     */
    @Override
    public boolean obfuscatesBeaconType(BeaconType theBeaconType) {
        if (theBeaconType == BeaconType.API_NETWORK_REQUEST) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @param theBeacon - is the API network request beacon to redact query string from
     */
    @Override
    public void obfuscate(MPBeacon theBeacon) {
        try {
            if (!(theBeacon instanceof MPApiNetworkRequestBeacon)) {
                return;
            }

            // A missing shared config is treated the same as stripping being turned off, and the
            // beacon URL is left unchanged.
            MPConfig config = MPConfig.sharedInstance();
            if (config == null || ! config.stripQueryString()) {
                return;
            }
            MPApiNetworkRequestBeacon netReqBeacon = (MPApiNetworkRequestBeacon) theBeacon;
            
            try {
                URL url = new URL(netReqBeacon.getUrl());
                URI obfuscatedUri = new URI(url.toURI().getScheme(), 
                        url.toURI().getAuthority(), 
                        url.toURI().getPath(), 
                        "qs-redacted", 
                        "");

                // This is reached only when parsing and rebuilding both succeed; a failure to
                // rebuild is handled below.
                netReqBeacon.setUrl(obfuscatedUri.toString());
            } catch (MalformedURLException urlException) {
                MPLog.debug(LOG_TAG, 
                        "Obfuscation of the query string failed. A URL exception occurred. ", urlException);                            
            } catch (Exception e) {
                MPLog.debug(LOG_TAG, 
                        "An error occurred removing the query string from requestBeacon.", e);            
                // The URL is no valid URI (e.g. an unencoded space), so its text is cut at the
                // query or fragment instead, and the query string is still not sent.
                netReqBeacon.setUrl(netReqBeacon.getUrl().split("[?#]", 2)[0] + "?qs-redacted#");
            }
        } catch (Exception e) {
            MPLog.debug(LOG_TAG, "Failed to obfuscate beacon: " + e.getMessage(), e);
        }
    }

}

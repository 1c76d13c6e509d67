/*
 * Finds the properties file that records whether the install beacon has been sent, creating it
 * with that flag set to "false" when it is absent, and walks a throwable's cause chain to its last
 * link. The file sits in the application directory reported by the shared MPDemographics instance.
 * Any exception while locating or writing the file is logged, and the caller gets null instead of
 * an exception, so callers must handle a null file.
 */
package com.akamai.mpulse.android;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.demographics.MPDemographics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * An internal class for MPulse Utilities used by the android MPulse API
 */
public class MPUtilities {

    private static final String LOG_TAG = "MPUtilities";

    public static File getMPulseDataFile() {

        try {
            MPDemographics demographics = (MPDemographics) MPDemographics.sharedInstance();
            // Without a demographics instance there is no application directory, so no file can be
            // located or created.
            if (demographics == null) {
                return null;
            }

            File file;
            File directory = demographics.getApplicationDirectory();

            file = new File(directory, MPUtilities.MPULSE_DATA_PROPERTIES);
            Logger.dd("AkaSdkLogger-mpulse", "MPUtilities MPulse Data Plist file path: " + file);

            // An existing file is returned untouched, so a flag already stored there is never
            // reset to the default "false".
            if (file.exists()) {
                return file;
            }
            // lets try to make the file
            try {
                Properties properties = new Properties();
                properties.put(MPUtilities.MPULSE_INSTALL_BEACON_SENT, "false");
                // The try-with-resources closes the stream even when store throws; that failure
                // reaches the inner catch, which logs it and returns null.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    properties.store(outputStream, null);
                }
                Logger.dd("AkaSdkLogger-mpulse", "MPUtilities MPulseData.properties file write succeeded.");
                return file;
            } catch (Exception e) {
                Logger.w("AkaSdkLogger-mpulse", "MPUtilities MPulseData.properties file write failed.", e);
            }
            return null;


        } catch (Exception e) {
            Logger.w("AkaSdkLogger-mpulse", "MPUtilities Reading MPulseData.properties exception.", e);
        }

        return null;
    }

    /**
     * Recurses through getCause until it reaches a throwable with no cause; for A caused by B
     * caused by C it returns C, and a throwable with no cause is returned as is.
     */
    public static Throwable getRootCauseInChain(Throwable throwable) {
        if (throwable.getCause() != null) {
            return getRootCauseInChain(throwable.getCause());
        }
        return throwable;
    }

    public static final String MPULSE_DATA_PROPERTIES = "MPulseData.properties";
    public static final String MPULSE_INSTALL_BEACON_SENT = "mpulse-install-beacon-sent";

}

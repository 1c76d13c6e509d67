package com.akamai.mpulse.core.obfuscate;

import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;

public abstract class MPBeaconObfuscator {
  private static final String LOG_TAG = "MPBeaconObfuscator";

  public static String name() { return MPBeaconObfuscator.LOG_TAG; }
  public boolean obfuscatesBeaconType(final BeaconType beaconType) {
    return false;
  }
  public void obfuscate(final MPBeacon beacon) {
    return;
  }

}

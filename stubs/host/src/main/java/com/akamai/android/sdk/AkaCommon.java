// Stand-in for the host SDK's common module: tells registered components when it has initialized.
package com.akamai.android.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AkaCommon {

    public interface AkaCommonInitialization {
        void initializationStatus(boolean status);
    }

    private static final List<AkaCommonInitialization> listeners = new CopyOnWriteArrayList<>();

    private AkaCommon() {
    }

    public static void addListener(AkaCommonInitialization listener) {
        listeners.add(listener);
    }

    /** The host's part: signal that initialization finished. */
    public static void initializationComplete(boolean status) {
        for (AkaCommonInitialization listener : listeners) {
            listener.initializationStatus(status);
        }
    }
}

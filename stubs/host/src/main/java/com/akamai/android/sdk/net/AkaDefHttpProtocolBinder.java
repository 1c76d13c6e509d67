// Stand-in for the host SDK's HTTP protocol handler binder. It binds nothing: here the host's
// part reports requests to AkaUrlStatCollector itself, so init() reports that no handler was set.
package com.akamai.android.sdk.net;

public final class AkaDefHttpProtocolBinder {

    private AkaDefHttpProtocolBinder() {
    }

    public static boolean init() {
        return false;
    }
}

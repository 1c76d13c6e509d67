// Stand-in for the host SDK's URL request reporter: hands each request's start and end to its listeners.
package com.akamai.android.sdk.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AkaUrlStatCollector {

    public interface AkaUrlStatListener {
        void onHandleUrlReqStart(Object con, AkaUrlStat stat);

        void onHandleUrlReqEnd(Object con, AkaUrlStat stat);
    }

    private static final AkaUrlStatCollector instance = new AkaUrlStatCollector();

    private final List<AkaUrlStatListener> listeners = new CopyOnWriteArrayList<>();

    public static AkaUrlStatCollector getInstance() {
        return instance;
    }

    public void addListener(AkaUrlStatListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The host's part: a request has started. */
    public void reportStart(Object con, AkaUrlStat stat) {
        for (AkaUrlStatListener listener : listeners) {
            listener.onHandleUrlReqStart(con, stat);
        }
    }

    /** The host's part: a request has ended. */
    public void reportEnd(Object con, AkaUrlStat stat) {
        for (AkaUrlStatListener listener : listeners) {
            listener.onHandleUrlReqEnd(con, stat);
        }
    }
}

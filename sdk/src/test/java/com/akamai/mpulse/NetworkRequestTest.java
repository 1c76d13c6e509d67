/*
 * Checks network request beacons from start to end and how exceptions map to error types. Reported
 * requests become records with a URL, a duration and an error code. MPNetworkErrorType reads an
 * exception's class, its message and its causes to pick a type.
 */
package com.akamai.mpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.akamai.android.sdk.net.AkaUrlStat;
import com.akamai.android.sdk.net.AkaUrlStatCollector;
import com.akamai.mpulse.android.network.MPNetworkErrorType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch.ClientBeaconRecord;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class NetworkRequestTest extends SdkTestBase {

    @Test
    public void successHttpErrorAndExceptionBeacons() throws Exception {
        initialize();
        // Starting a request leaves an unfinished beacon keyed by the connection object until
        // reportEnd is called with the same object.
        AkaUrlStat stat = startRequest("http://127.0.0.1/api/items");
        Object connection = stat.mConnection;
        assertTrue(MPBeaconCollector.sharedInstance().hasUnfinishedBeacon(connection));
        stat.mResponseCode = 200;
        stat.mDuration = 42;
        // Ended with 200 and a duration of 42, the record carries duration 42 and no error code.
        AkaUrlStatCollector.getInstance().reportEnd(connection, stat);
        reportRequest("http://127.0.0.1/api/missing", 404, "Not Found", null);
        // A refused connection is recorded with error code 2, while the HTTP 404 is recorded as
        // 404.
        reportRequest("http://127.0.0.1/api/refused", 0, null, new ConnectException("connect failed: ECONNREFUSED"));
        sendMarker();

        List<ClientBeaconRecord> requests = networkRecords();
        assertEquals(3, requests.size());
        assertEquals("http://127.0.0.1/api/items", requests.get(0).api_network_request_data.url);
        assertEquals(42, (int) requests.get(0).api_network_request_data.duration);
        assertNull(requests.get(0).api_network_request_data.network_error_code);
        assertEquals(404, (int) requests.get(1).api_network_request_data.network_error_code);
        assertEquals(2, (int) requests.get(2).api_network_request_data.network_error_code);
        // After reportEnd the connection no longer has an unfinished beacon.
        assertFalse(MPBeaconCollector.sharedInstance().hasUnfinishedBeacon(connection));
    }

    @Test
    public void errorTypesOfExceptions() {
        // UnknownHostException, null and a plain IOException all map to UNKNOWN.
        assertEquals(MPNetworkErrorType.UNKNOWN, MPNetworkErrorType.getNetworkErrorTypeFor(new UnknownHostException("h")));
        assertEquals(MPNetworkErrorType.UNKNOWN, MPNetworkErrorType.getNetworkErrorTypeFor(null));
        assertEquals(MPNetworkErrorType.UNKNOWN, MPNetworkErrorType.getNetworkErrorTypeFor(new IOException("odd")));
        assertEquals(MPNetworkErrorType.CONNECT_TIMEOUT, MPNetworkErrorType.getNetworkErrorTypeFor(new ConnectTimeoutException("t")));
        assertEquals(MPNetworkErrorType.SOCKET_TIMEOUT, MPNetworkErrorType.getNetworkErrorTypeFor(new SocketTimeoutException("read timed out")));
        // A SocketTimeoutException mentioning "failed to connect" maps to CONNECT_TIMEOUT; other
        // socket timeouts map to SOCKET_TIMEOUT.
        assertEquals(MPNetworkErrorType.CONNECT_TIMEOUT,
                MPNetworkErrorType.getNetworkErrorTypeFor(new SocketTimeoutException("failed to connect to host")));
        // Causes are inspected too: a wrapped SocketTimeoutException gives SOCKET_TIMEOUT, and a
        // cause reading "Network is unreachable" gives NETWORK_UNREACHABLE.
        assertEquals(MPNetworkErrorType.SOCKET_TIMEOUT,
                MPNetworkErrorType.getNetworkErrorTypeFor(new IOException("wrapped", new SocketTimeoutException("x"))));
        assertEquals(MPNetworkErrorType.HOST_UNREACHABLE, MPNetworkErrorType.getNetworkErrorTypeFor(new IOException("EHOSTUNREACH")));
        assertEquals(MPNetworkErrorType.NETWORK_UNREACHABLE,
                MPNetworkErrorType.getNetworkErrorTypeFor(new IOException("outer", new IOException("Network is unreachable"))));
        // findErrorTypeOnStack finds "ECONNREFUSED" in the cause's message and returns
        // CONNECTION_REFUSED.
        assertEquals(MPNetworkErrorType.CONNECTION_REFUSED,
                MPNetworkErrorType.findErrorTypeOnStack(new IOException("outer", new IOException("ECONNREFUSED"))));
    }
}

/*
 * Stand-in for the config and collector server, on 127.0.0.1. GET /api/config.json answers a known
 * API key with the config from stub-config.json (beacon_url pointing back here, session_id from
 * "si" or a new one) and "Cache-Control: max-age"; any other key gets 403. POST /beacon/batch
 * gunzips the body, decodes it as a ClientBeaconBatch, keeps it, prints one line a record and
 * answers with the batch status (204 unless set otherwise).
 */
package com.akamai.mpulse.stubs;

import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.thirdparty.wire.Wire;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer extends NanoHTTPD {

    private final Set<String> apiKeys;
    private final JSONObject config;
    private int maxAge = 300;
    private volatile int batchStatus = 204;
    private final List<ClientBeaconBatch> batches = Collections.synchronizedList(new ArrayList<>());
    private final List<String> configQueries = Collections.synchronizedList(new ArrayList<>());
    private int batchRequests;

    public StandInServer(Set<String> apiKeys) throws Exception {
        super("127.0.0.1", 0);
        this.apiKeys = apiKeys;
        try (InputStream in = StandInServer.class.getResourceAsStream("/stub-config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    /** The config served from now on; callers may change it. */
    public JSONObject config() {
        return config;
    }

    public void setMaxAge(int seconds) {
        maxAge = seconds;
    }

    public void setBatchStatus(int status) {
        batchStatus = status;
    }

    public String configUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/api/config.json";
    }

    public List<ClientBeaconBatch> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    /** Every record of every decoded batch, in arrival order. */
    public List<ClientBeaconBatch.ClientBeaconRecord> records() {
        List<ClientBeaconBatch.ClientBeaconRecord> records = new ArrayList<>();
        for (ClientBeaconBatch batch : batches()) {
            records.addAll(batch.beacon_records);
        }
        return records;
    }

    public List<String> configQueries() {
        synchronized (configQueries) {
            return new ArrayList<>(configQueries);
        }
    }

    public synchronized int batchRequests() {
        return batchRequests;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.GET && session.getUri().equals("/api/config.json")) {
                return serveConfig(session);
            }
            if (session.getMethod() == Method.POST && session.getUri().equals("/beacon/batch")) {
                return serveBatch(session);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
        }
    }

    private Response serveConfig(IHTTPSession session) throws Exception {
        configQueries.add(session.getQueryParameterString());
        Map<String, List<String>> params = session.getParameters();
        String key = params.containsKey("key") ? params.get("key").get(0) : null;
        if (key == null || !apiKeys.contains(key)) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "");
        }
        JSONObject answer;
        synchronized (config) {
            answer = new JSONObject(config.toString());
        }
        answer.put("beacon_url", "//127.0.0.1:" + getListeningPort() + "/beacon/");
        answer.put("session_id", params.containsKey("si") ? params.get("si").get(0) : UUID.randomUUID().toString());
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        response.addHeader("Cache-Control", "max-age=" + maxAge);
        return response;
    }

    private Response serveBatch(IHTTPSession session) throws IOException {
        synchronized (this) {
            batchRequests++;
        }
        int length = Integer.parseInt(session.getHeaders().get("content-length"));
        byte[] body = new byte[length];
        new DataInputStream(session.getInputStream()).readFully(body);
        byte[] message = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        ClientBeaconBatch batch = new Wire().parseFrom(message, ClientBeaconBatch.class);
        batches.add(batch);
        for (ClientBeaconBatch.ClientBeaconRecord record : batch.beacon_records) {
            System.out.println("[server] record " + record);
        }
        return newFixedLengthResponse(Response.Status.lookup(batchStatus), MIME_PLAINTEXT, "");
    }
}

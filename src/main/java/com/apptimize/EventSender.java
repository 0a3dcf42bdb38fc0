package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Posts a batch of events to the event server. */
public class EventSender {
    private final URL endpoint;

    public EventSender(URL endpoint) {
        this.endpoint = endpoint;
    }

    /** Sends the batch and returns the connection, whose response the caller reads. */
    public HttpURLConnection post(String sessionId, List<JSONObject> events) throws IOException {
        byte[] body;
        try {
            JSONObject batch = new JSONObject();
            batch.putOpt("sessionId", sessionId);
            batch.put("events", new JSONArray(events));
            body = batch.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (endpoint == null) {
            throw new IOException("No event server address is set");
        }
        HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return connection;
    }
}

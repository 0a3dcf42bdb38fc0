package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Posts a batch of events to the event server through the SDK's HTTP client. */
public class EventSender {
    private final URL endpoint;
    private final ApiClient client = new ApiClient();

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
        return client.post(endpoint, body);
    }
}

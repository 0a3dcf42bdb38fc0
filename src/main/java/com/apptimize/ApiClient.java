package com.apptimize;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** The SDK's HTTP client: GETs (or POSTs a body) and hands the status and body text to a callback. */
public class ApiClient {
    private static final int TIMEOUT_MS = 30000;

    /** The client that serves stream fetches. */
    final ApiClient fetcher = this;

    public void fetch(String url, String body, FetchCallback callback) {
        send(url, body == null || body.length() == 0 ? null : body, callback);
    }

    public void fetch(String url, FetchCallback callback) {
        send(url, null, callback);
    }

    public void request(Context context, String url, JSONObject payload, FetchCallback callback) {
        send(url, payload.toString(), callback);
    }

    private void send(String url, String body, FetchCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            callback.onResponse(url, status, in == null ? null : new String(DataCodec.readAll(in), "UTF-8"));
        } catch (IOException e) {
            callback.onFailure(url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.apptimize;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP client: GETs (through the stream fetcher) or POSTs a body and hands the status and body text to a
 * callback; parses JSON bodies.
 */
public class ApiClient {
    private static final int TIMEOUT_MS = 30000;

    /** Reads a response body as a JSON object; a body that is none throws its JSONException. */
    final ResponseParser<JsonSource> jsonParser = new ResponseParser<JsonSource>(this) {
        @SneakyThrows({IOException.class, JSONException.class})
        @Override
        public JsonSource parse(InputStream response) {
            return new JsonResult(new JSONObject(new String(DataCodec.readAll(response), "UTF-8")));
        }
    };

    /** GETs the URL through a {@link UrlFetcher} when there is no body; POSTs the body otherwise. */
    public void fetch(String url, String body, FetchCallback callback) {
        if (body == null || body.length() == 0) {
            new UrlFetcher(this).fetch(url, callback);
        } else {
            send(url, body, callback);
        }
    }

    /** GETs the URL on the calling thread: the request of the stream fetcher. */
    public void fetch(String url, FetchCallback callback) {
        send(url, null, callback);
    }

    public void request(Context context, String url, JSONObject payload, FetchCallback callback) {
        send(url, payload.toString(), callback);
    }

    /** A response body parsed by {@link #jsonParser}. */
    JsonSource parseJson(String body) throws JSONException {
        return jsonParser.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    /** POSTs the JSON body to the URL and returns the connection, whose response the caller reads. */
    HttpURLConnection post(URL url, byte[] body) throws IOException {
        HttpURLConnection connection = open(url);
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

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private void send(String url, String body, FetchCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = body != null ? post(new URL(url), body.getBytes("UTF-8")) : open(new URL(url));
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

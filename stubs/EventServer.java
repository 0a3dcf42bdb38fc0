// A stand-in for the SDK's event-upload server: it takes POSTed batches ({"sessionId": ..., "events": [...]}),
// stores every event it receives and answers 200; a body that is no such batch gets 400. Loopback only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventServer {
    private static final String PATH = "/events";

    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<String> sessionIds = new ArrayList<String>();
    private HttpServer server;

    /** Starts on 127.0.0.1 on a free port. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address events are to be POSTed to. */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Stops; a request being handled meanwhile may finish (it needs this object's lock). */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Every event received so far, in order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    /** The session id of each batch received (null where the batch had none). */
    public synchronized List<String> sessionIds() {
        return new ArrayList<String>(sessionIds);
    }

    /** Waits up to timeoutMs until at least count events have arrived; returns the events received. */
    public synchronized List<JSONObject> awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (events.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return events();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            try {
                JSONObject batch = new JSONObject(read(exchange.getRequestBody()));
                JSONArray received = batch.getJSONArray("events");
                synchronized (this) {
                    sessionIds.add(batch.isNull("sessionId") ? null : batch.getString("sessionId"));
                    for (int i = 0; i < received.length(); i++) {
                        events.add(received.getJSONObject(i));
                    }
                    notifyAll();
                }
                status = 200;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

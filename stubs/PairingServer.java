// Stand-in for the SDK's pairing server: the dashboard claims pairing codes; devices poll with their code.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Holds the codes claimed on the dashboard, per app key. A device's poll (a JSON body with appKey and pairingCode) is
 * kept and answered 200 when its code was claimed for its app, 404 otherwise.
 */
public class PairingServer {
    private final HttpServer server;
    private final Set<String> claimed = new CopyOnWriteArraySet<>();
    private final List<JSONObject> polls = new CopyOnWriteArrayList<>();

    public PairingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pair", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pair";
    }

    /** A dashboard user enters the code shown by the device. */
    public void claim(String appKey, String code) {
        claimed.add(appKey + "\n" + code);
    }

    /** The polls received so far, oldest first. */
    public List<JSONObject> polls() {
        return polls;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject poll = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            polls.add(poll);
            status = claimed.contains(poll.optString("appKey") + "\n" + poll.optString("pairingCode")) ? 200 : 404;
        } catch (Exception e) {
            status = 400;
        }
        byte[] body = (status == 200 ? "{\"paired\":true}" : "{\"paired\":false}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

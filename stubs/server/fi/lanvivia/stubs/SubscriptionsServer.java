// Stand-in for the PE subscriptions API (POST .../prod/subscriptions, sent by fi.lanvivia.notifications.PeNotificationsHelper): a local HTTP server that stores each subscription it is sent, by profile id.
package fi.lanvivia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound to 127.0.0.1 on a free port. {@link #url()} is the address to give the app (remote-config
 * key android_pe_notifications_url). A later POST for the same profile replaces the earlier one.
 */
public final class SubscriptionsServer implements AutoCloseable {

    private final HttpServer server;
    /** The last subscription body received for each profile id. */
    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

    private SubscriptionsServer(HttpServer server) {
        this.server = server;
    }

    public static SubscriptionsServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SubscriptionsServer stub = new SubscriptionsServer(http);
        http.createContext("/prod/subscriptions", stub::handle);
        http.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/prod/subscriptions";
    }

    /** The stored subscription of the profile, or null. */
    public JsonObject subscription(String profileId) {
        return subscriptions.get(profileId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "{\"error\":\"method\"}";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject data = JsonParser.parseString(body).getAsJsonObject();
                if (!data.has("profileId") || !data.has("subscriptions") || !data.has("group")) {
                    status = 400;
                    answer = "{\"error\":\"profileId, subscriptions and group are required\"}";
                } else {
                    subscriptions.put(data.get("profileId").getAsString(), data);
                    status = 200;
                    answer = "{\"profileId\":\"" + data.get("profileId").getAsString() + "\",\"stored\":true}";
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"malformed body\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

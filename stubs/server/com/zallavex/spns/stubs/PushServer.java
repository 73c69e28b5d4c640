// Stand-in for the push server the push client (com.zallavex.spns.client.android) talks to: device
// registration and sync (device secret in the X-SPNS-Device-Secret header), tags, ping, delivery
// statistics, location, inbox with zipped item pages, and the remote configuration. It keeps what it
// is told in memory: registered devices, their tags, their inbox.
package com.zallavex.spns.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushServer {

    /** One registered device, as the server knows it. */
    public static class Device {
        public final String secret;
        public String token;
        public boolean pushEnabled;
        public boolean inAppEnabled;
        public List<String> tags = new ArrayList<>();
        public final List<JSONObject> inbox = new ArrayList<>();
        public final List<String> deliveries = new ArrayList<>();
        public String location;
        public int pings;

        Device(String secret) {
            this.secret = secret;
        }
    }

    private final ServerSocket server;
    private final String appSecret;
    /** Devices by device secret. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Every request line received, e.g. "PUT /api/sync/android". */
    public final List<String> requests = new ArrayList<>();
    /** The If-None-Match header of each configuration request (null when absent). */
    public final List<String> configurationETags = new ArrayList<>();
    /** The remote configuration served to the app whose secret this server was started with. */
    public JSONObject configuration;
    private long nextInboxId = 1;

    /**
     * Starts on a free loopback port. appSecret is the app's SPNS secret: registration without a
     * device secret must carry it as HTTP Basic "secret:&lt;appSecret&gt;".
     */
    public PushServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        try {
            configuration = new JSONObject(new String(readAll(PushServer.class.getResourceAsStream("configuration.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> handle(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The base for both the customServer and the customPingServer preference, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/api/";
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Puts a message into the device's inbox, as the sending side does; returns its id. */
    public synchronized long addInboxItem(String deviceSecret, JSONObject item) throws JSONException {
        Device device = devices.get(deviceSecret);
        long id = nextInboxId++;
        item.put("id", id);
        if (!item.has("expiry")) {
            // the client drops items by expiry, so every item carries one: 30 days by default
            item.put("expiry", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        }
        if (item.optBoolean("page")) {
            item.remove("page");
            item.put("zip", base() + "zip/" + deviceSecret + "/" + id + ".zip");
        }
        device.inbox.add(item);
        return id;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** One HTTP/1.1 request read from the socket, and its response (header names kept as written). */
    private static class Exchange {
        final String method;
        final String path;
        final Map<String, String> requestHeaders = new LinkedHashMap<>();
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        final byte[] body;
        private final Socket socket;

        Exchange(Socket socket) throws IOException {
            this.socket = socket;
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            method = requestLine[0];
            path = URI.create(requestLine[1]).getRawPath();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                requestHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            body = new byte[Integer.parseInt(requestHeaders.getOrDefault("content-length", "0"))];
            for (int read = 0, n; read < body.length && (n = in.read(body, read, body.length - read)) != -1; read += n) {
                // reading the body
            }
        }

        String requestHeader(String name) {
            return requestHeaders.get(name.toLowerCase(Locale.ROOT));
        }

        void respond(int status, byte[] content) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n");
            responseHeaders.put("Content-Length", String.valueOf(content.length));
            responseHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString("UTF-8");
        }
    }

    private void handle(Socket socket) {
        try (Socket connection = socket) {
            Exchange exchange = new Exchange(connection);
            List<String> parts = new ArrayList<>();
            for (String part : exchange.path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(URLDecoder.decode(part, "UTF-8"));
                }
            }
            synchronized (this) {
                requests.add(exchange.method + " " + exchange.path);
                try {
                    route(exchange, exchange.method, parts, new String(exchange.body, StandardCharsets.UTF_8));
                } catch (JSONException | RuntimeException e) {
                    send(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void route(Exchange exchange, String method, List<String> parts, String body) throws IOException, JSONException {
        String first = parts.isEmpty() ? "" : parts.get(0);
        if (first.equals("configurations") && parts.size() == 3) {
            serveConfiguration(exchange, parts.get(1));
            return;
        }
        if (first.equals("zip") && parts.size() == 3) {
            serveZip(exchange, devices.get(parts.get(1)), parts.get(2));
            return;
        }
        if (!first.equals("api") || parts.size() < 3) {
            send(exchange, 404, "{}");
            return;
        }
        String endpoint = parts.get(1);
        String secret = parts.get(2);
        if (endpoint.equals("sync") && method.equals("PUT")) {
            sync(exchange, secret, new JSONObject(body));
            return;
        }
        Device device = devices.get(secret);
        if (device == null) {
            send(exchange, 404, "{\"error\":\"unknown device\"}");
            return;
        }
        switch (endpoint) {
            case "sync":
                send(exchange, 200, new JSONObject().put("tags", new JSONArray(device.tags)).toString());
                break;
            case "ping":
                device.pings++;
                send(exchange, 200, "{}");
                break;
            case "delivery":
                // delivery/<secret>/<request id>/<event>
                device.deliveries.add(parts.get(3) + "/" + parts.get(4));
                send(exchange, 200, "{}");
                break;
            case "location":
                device.location = parts.size() == 4 && parts.get(3).equals("clear")
                        ? null : String.join("/", parts.subList(3, parts.size()));
                send(exchange, 200, "{}");
                break;
            case "inbox":
                send(exchange, 200, new JSONArray(device.inbox).toString());
                break;
            default:
                send(exchange, 404, "{}");
        }
    }

    /** Registers a new device (sync/android, with the app secret) or updates a known one. */
    private void sync(Exchange exchange, String secret, JSONObject request) throws IOException, JSONException {
        Device device;
        int status;
        if (secret.equals("android")) {
            String expected = "Basic " + Base64.getEncoder().encodeToString(("secret:" + appSecret).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.requestHeader("Authorization"))) {
                send(exchange, 401, "{\"error\":\"bad app secret\"}");
                return;
            }
            device = new Device(deviceSecretFor(request.getString("token")));
            devices.put(device.secret, device);
            status = 201;
        } else {
            device = devices.get(secret);
            if (device == null) {
                send(exchange, 404, "{\"error\":\"unknown device\"}");
                return;
            }
            status = 200;
        }
        device.token = request.optString("token", null);
        device.pushEnabled = request.optBoolean("push_enabled");
        device.inAppEnabled = request.optBoolean("in_app_enabled");
        device.tags = new ArrayList<>();
        JSONArray tags = request.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            device.tags.add(tags.getString(i));
        }
        exchange.responseHeaders.put("X-SPNS-Device-Secret", device.secret);
        send(exchange, status, "{}");
    }

    /** A device secret made from the token and a fresh random part. */
    private static String deviceSecretFor(String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((token + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder("dev-");
            for (int i = 0; i < 12; i++) {
                out.append(String.format("%02x", digest[i]));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The configuration with an ETag of its content and a one-minute max-age; 304 when unchanged. */
    private void serveConfiguration(Exchange exchange, String secret) throws IOException {
        configurationETags.add(exchange.requestHeader("If-None-Match"));
        if (!secret.equals(appSecret)) {
            send(exchange, 404, "{}");
            return;
        }
        String body = configuration.toString();
        String eTag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        exchange.responseHeaders.put("ETag", eTag);
        exchange.responseHeaders.put("Cache-Control", "public, max-age=60");
        if (eTag.equals(exchange.requestHeader("If-None-Match"))) {
            exchange.respond(304, new byte[0]);
            return;
        }
        send(exchange, 200, body);
    }

    /** A zip with the item's page, index.html, made from its title and text. */
    private void serveZip(Exchange exchange, Device device, String name) throws IOException, JSONException {
        JSONObject item = null;
        for (JSONObject candidate : device == null ? new ArrayList<JSONObject>() : device.inbox) {
            if (name.equals(candidate.getLong("id") + ".zip")) {
                item = candidate;
            }
        }
        if (item == null) {
            send(exchange, 404, "");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(("<html><body><h1>" + item.optString("title") + "</h1>" + item.optString("text") + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        exchange.responseHeaders.put("Content-Type", "application/zip");
        exchange.respond(200, bytes.toByteArray());
    }

    private static void send(Exchange exchange, int status, String body) throws IOException {
        exchange.responseHeaders.put("Content-Type", "application/json");
        exchange.respond(status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

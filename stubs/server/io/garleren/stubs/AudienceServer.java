// Stand-in for the audience-tag server (api.audience-service.example): answers the audience POST from the payload it gets, over HTTPS on loopback, reached through a CONNECT proxy.
package io.garleren.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK posts to https://api.audience-service.example/v5/audience/. This server holds that
 * name's certificate (audience-server.p12) and is reached by pointing the JVM's https proxy
 * (https.proxyHost / https.proxyPort) at {@link #proxyPort()}; the proxy tunnels only CONNECTs to
 * audience-service.example hosts. Each answer is built from the posted payload: for every payload
 * field listed in audience-segments.json whose value is listed there, the tags go under "kv" +
 * field; a non-zero position comes back as "kvgeo" ["lat,lon"]. Requests without an API_TOKEN
 * header get 401. The payloads received are kept in {@link #payloads}.
 */
public final class AudienceServer implements Closeable {

    private static final String PASSWORD = "audience-stand-in";

    public final List<JsonObject> payloads = Collections.synchronizedList(new ArrayList<>());

    private final SSLContext sslContext;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final JsonObject segments;

    private AudienceServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = AudienceServer.class.getResourceAsStream("audience-server.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        try (InputStream in = AudienceServer.class.getResourceAsStream("audience-segments.json")) {
            segments = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", this::handle);
        https.start();

        proxy = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptTunnels, "audience-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static AudienceServer start() throws Exception {
        return new AudienceServer();
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** A socket factory that trusts this server's certificate, for HttpsURLConnection. */
    public SSLSocketFactory clientSocketFactory() {
        return sslContext.getSocketFactory();
    }

    @Override
    public void close() throws IOException {
        https.stop(0);
        proxy.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("API_TOKEN");
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/audience/")) {
            reply(exchange, 404, "{}");
        } else if (token == null || token.isEmpty()) {
            reply(exchange, 401, "{}");
        } else {
            JsonObject payload = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            payloads.add(payload);
            reply(exchange, 200, new Gson().toJson(answer(payload)));
        }
    }

    private Map<String, Object> answer(JsonObject payload) {
        Map<String, List<String>> mapping = new LinkedHashMap<>();
        Set<String> tags = new TreeSet<>();
        for (Map.Entry<String, JsonElement> field : segments.entrySet()) {
            JsonElement value = payload.get(field.getKey());
            JsonObject byValue = field.getValue().getAsJsonObject();
            if (value != null && !value.isJsonNull() && byValue.has(value.getAsString())) {
                List<String> values = new ArrayList<>();
                byValue.getAsJsonArray(value.getAsString()).forEach(tag -> values.add(tag.getAsString()));
                mapping.put("kv" + field.getKey(), values);
                tags.addAll(values);
            }
        }
        double lat = payload.has("lat") ? payload.get("lat").getAsDouble() : 0;
        double lon = payload.has("lon") ? payload.get("lon").getAsDouble() : 0;
        if (lat != 0 || lon != 0) {
            mapping.put("kvgeo", Collections.singletonList(lat + "," + lon));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("mapping", mapping);
        answer.put("tags", new ArrayList<>(tags));
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "audience-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads "CONNECT host:port ..." and its headers, then pipes bytes to and from the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket in = client) {
            String head = readHead(in.getInputStream());
            String[] requestLine = head.split("\r\n")[0].split(" ");
            String host = requestLine.length > 1 ? requestLine[1].replaceFirst(":\\d+$", "").toLowerCase() : "";
            OutputStream toClient = in.getOutputStream();
            if (!"CONNECT".equals(requestLine[0])
                    || !(host.equals("audience-service.example") || host.endsWith(".audience-service.example"))) {
                toClient.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket out = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
                Thread back = new Thread(() -> pipe(out, in), "audience-tunnel-back");
                back.setDaemon(true);
                back.start();
                pipe(in, out);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ends
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString(StandardCharsets.US_ASCII);
            if (text.endsWith("\r\n\r\n")) {
                return text;
            }
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}

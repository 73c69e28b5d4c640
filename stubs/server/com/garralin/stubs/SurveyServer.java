// Stand-in for the Garralin survey back end: a loopback HTTP server answering
// POST /v1/surveys/{id} (header X-Api-Key, body {"userProperties":{...}}) from its own data set, surveys.json.
package com.garralin.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A survey is served when its id is in the data set and the user properties sent match its
 * "audience": each named property must be present and, for a "min-max" range, a number inside it.
 * Answers 401 without an API key, 404 for an unknown id or a user outside the audience.
 */
public final class SurveyServer implements Closeable {
  private final HttpServer server;
  private final JsonObject surveys;
  /** Each request received: the survey id and the status answered. */
  public final List<String> requests = new CopyOnWriteArrayList<>();

  private SurveyServer() throws IOException {
    try (InputStreamReader in = new InputStreamReader(
        SurveyServer.class.getResourceAsStream("surveys.json"), StandardCharsets.UTF_8)) {
      surveys = JsonParser.parseReader(in).getAsJsonObject();
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v1/surveys/", this::handle);
  }

  /** Starts the server on a free loopback port. */
  public static SurveyServer start() throws IOException {
    SurveyServer stub = new SurveyServer();
    stub.server.start();
    return stub;
  }

  /** The base URL to give Garralin.setServerUrl. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
    String id = URLDecoder.decode(
        exchange.getRequestURI().getPath().substring("/v1/surveys/".length()), "UTF-8");
    JsonObject properties;
    try (InputStreamReader in =
             new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      properties = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("userProperties");
    }
    JsonObject survey = surveys.has(id) ? surveys.getAsJsonObject(id).deepCopy() : null;
    int status;
    if (key == null || key.isEmpty()) {
      status = 401;
    } else if (survey == null || !inAudience(survey.remove("audience"), properties)) {
      status = 404;
    } else {
      status = 200;
      survey.addProperty("id", id);
    }
    requests.add(id + " " + status);
    byte[] body = status == 200 ? survey.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static boolean inAudience(JsonElement audience, JsonObject properties) {
    if (audience == null) {
      return true;
    }
    for (Map.Entry<String, JsonElement> rule : audience.getAsJsonObject().entrySet()) {
      JsonElement value = properties == null ? null : properties.get(rule.getKey());
      if (value == null) {
        return false;
      }
      String[] range = rule.getValue().getAsString().split("-");
      try {
        double number = Double.parseDouble(value.getAsString());
        if (number < Double.parseDouble(range[0]) || number > Double.parseDouble(range[1])) {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
    return true;
  }
}

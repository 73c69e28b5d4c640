// Stand-in for the content API server ("MAL", see fi.lanvivia.api.MALApi): a local HTTP server for tests that answers from the data set in content/*.json.
package fi.lanvivia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves the endpoints of MALApi (JSON), the web pages the app opens (HTML) and generated PNG
 * images, bound to 127.0.0.1 on a free port. The Accept header chooses JSON or HTML: a value with
 * "+html" or "text/html" gets HTML, anything else JSON. Every "${baseUrl}" in the data files is
 * replaced by {@link #baseUrl()} when the server starts, so URLs the app builds from the
 * configuration come back here.
 */
public final class ContentServer implements AutoCloseable {

    private static final String SESSION_COOKIE = "is_auth_session";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern ACCEPT_TYPE =
            Pattern.compile("vnd\\.examplenews\\.(phone|tablet)\\.android(\\.two\\.lanes)?\\+(json|html)");
    private static final Pattern SIZE_SUFFIX = Pattern.compile("-(\\d{1,4})x(\\d{1,4})$");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Session id to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** User name to user record (UserInfo fields plus "password"); registration adds to it. */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final AtomicInteger accountCounter = new AtomicInteger(2000);
    private final Map<Long, JsonObject> pages = new LinkedHashMap<>();
    private final Map<Long, JsonObject> articles = new LinkedHashMap<>();
    private final JsonObject menu;
    private final JsonObject configuration;
    private final JsonArray facsimiles;

    private ContentServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        this.menu = load("menu.json").getAsJsonObject();
        this.configuration = load("configuration.json").getAsJsonObject();
        this.facsimiles = load("facsimiles.json").getAsJsonArray();
        for (JsonElement e : load("pages.json").getAsJsonArray()) {
            pages.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : load("articles.json").getAsJsonArray()) {
            articles.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : load("users.json").getAsJsonArray()) {
            users.put(e.getAsJsonObject().get("username").getAsString(), e.getAsJsonObject());
        }
    }

    /** Starts a server on 127.0.0.1 and a free port. Its threads are daemons. */
    public static ContentServer start() {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            });
            ContentServer cs = new ContentServer(server, executor);
            server.createContext("/", cs::handle);
            server.setExecutor(executor);
            server.start();
            return cs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** E.g. "http://localhost:41234/" (a host name: the app rewrites "/1" in page URLs, which a numeric host would hold), with the trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /**
     * One line per request received, in order: "METHOD /path?query accept=ACCEPT", followed by
     * " cookie=COOKIE" and " cache-control=VALUE" when those headers were sent.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void clearRequests() {
        requests.clear();
    }

    // ---------------------------------------------------------------- request handling

    private final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final List<String> segments = new ArrayList<>();
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final String accept;
        final boolean html;
        final String device;
        final boolean twoLanes;
        final String fontClass;
        final String speed;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(decode(s.replace("+", "%2B")));
                }
            }
            parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String c : cookieHeader.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
            String a = ex.getRequestHeaders().getFirst("Accept");
            this.accept = a == null ? "" : a;
            Matcher m = ACCEPT_TYPE.matcher(accept);
            boolean vendor = m.find();
            this.html = vendor ? "html".equals(m.group(3)) : accept.contains("text/html");
            this.device = vendor ? m.group(1) : "web";
            this.twoLanes = vendor && m.group(2) != null;
            this.fontClass = headerParam("font-class", "font-default");
            this.speed = headerParam("connection-speed", "");
        }

        private String headerParam(String name, String fallback) {
            Matcher m = Pattern.compile(";\\s*" + name + "=([^;,\\s]+)").matcher(accept);
            return m.find() ? m.group(1) : fallback;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String line() {
            String q = ex.getRequestURI().getRawQuery();
            StringBuilder b = new StringBuilder(method).append(' ').append(path);
            if (q != null) {
                b.append('?').append(q);
            }
            b.append(" accept=").append(accept);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                b.append(" cookie=").append(cookie);
            }
            String cc = ex.getRequestHeaders().getFirst("Cache-Control");
            if (cc != null) {
                b.append(" cache-control=").append(cc);
            }
            return b.toString();
        }

        String sessionUser() {
            String sid = cookies.get(SESSION_COOKIE);
            return sid == null ? null : sessions.get(sid);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            requests.add(r.line());
            boolean form = r.segments.size() >= 3 && r.segments.get(0).equals("rest")
                    && r.segments.get(1).equals("auth");
            if (!"GET".equals(r.method) && !("POST".equals(r.method) && form)) {
                send(ex, 405, JSON, "{\"error\":\"method not allowed\"}");
            } else {
                route(r);
            }
        } catch (Throwable t) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", "content server error: " + t);
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        List<String> s = r.segments;
        if (s.isEmpty() || (s.size() == 1 && s.get(0).equals("v1"))) {
            index(r);
            return;
        }
        switch (s.get(0)) {
            case "v1":
                v1(r, s.subList(1, s.size()));
                return;
            case "rest":
                rest(r, s.subList(1, s.size()));
                return;
            case "images":
                // The gallery asks for "<name>.png.webp": the same picture, sent as PNG (the JDK
                // writes no WebP; Android decodes by the bytes).
                if (s.size() == 2 && s.get(1).matches(".+\\.png(\\.webp)?")) {
                    sendPng(r, s.get(1).replaceFirst("\\.png(\\.webp)?$", ""));
                    return;
                }
                break;
            case "info":
                if (s.size() == 2) {
                    send(r.ex, 200, HTML, doc(r, "Info: " + s.get(1), " data-info=\"" + esc(s.get(1)) + "\"",
                            "<h1>Info: " + esc(s.get(1)) + "</h1><p>Stand-in information page.</p>"));
                    return;
                }
                break;
            default:
                break;
        }
        notFound(r);
    }

    private void v1(Req r, List<String> t) throws IOException {
        String head = t.get(0);
        if (t.size() == 1 && head.equals("menu")) {
            json(r, 200, menuJson());
        } else if (t.size() == 1 && head.equals("conf")) {
            json(r, 200, configuration);
        } else if (t.size() == 1 && head.equals("search")) {
            search(r);
        } else if (t.size() == 2 && head.equals("placeholders")) {
            placeholder(r, t.get(1));
        } else if (head.equals("articles")) {
            articleRoutes(r, t.subList(1, t.size()));
        } else if (t.size() == 2 && head.equals("pages") && t.get(1).equals("login-done")) {
            loginDone(r);
        } else if (head.equals("pages") && t.size() >= 2) {
            pageRoutes(r, pages.get(parseLong(t.get(1))), t.subList(2, t.size()));
        } else if (t.size() == 4 && head.equals("page") && t.get(1).equals("for") && t.get(2).equals("key")) {
            pageRoutes(r, pageByKey(t.get(3)), List.of());
        } else if (t.size() >= 4 && head.equals("page") && t.get(1).equals("for") && t.get(2).equals("url")) {
            pageRoutes(r, pageByPath(String.join("/", t.subList(3, t.size()))), List.of());
        } else {
            notFound(r);
        }
    }

    // ---------------------------------------------------------------- articles

    private void articleRoutes(Req r, List<String> t) throws IOException {
        if (t.isEmpty()) {
            // /v1/articles?ids=1,2,3 -> ArticlesResponse; unknown ids are left out
            JsonArray list = new JsonArray();
            String ids = r.param("ids");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    JsonObject a = articles.get(parseLong(id.trim()));
                    if (a != null) {
                        list.add(articleJson(a));
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("articles", list);
            json(r, 200, o);
            return;
        }
        JsonObject a = articles.get(parseLong(t.get(0)));
        if (a == null) {
            notFound(r);
            return;
        }
        long id = a.get("id").getAsLong();
        String sub = t.size() > 1 ? t.get(1) : "";
        if (t.size() == 1) {
            if (r.html) {
                send(r.ex, 200, HTML, articleHtml(r, a));
            } else {
                JsonObject o = new JsonObject();
                o.add("article", articleJson(a));
                json(r, 200, o);
            }
        } else if (t.size() == 2 && sub.equals("pictures")) {
            JsonObject o = new JsonObject();
            o.add("images", picturesJson(a));
            json(r, 200, o);
        } else if (t.size() == 3 && sub.equals("pictures")) {
            Long pid = parseLong(t.get(2));
            boolean known = false;
            for (JsonElement p : a.getAsJsonArray("pictures")) {
                known |= pid != null && p.getAsJsonObject().get("id").getAsLong() == pid;
            }
            if (known) {
                sendPng(r, id + "-" + pid);
            } else {
                notFound(r);
            }
        } else if (t.size() == 2 && sub.equals("cachekey")) {
            json(r, 200, cachekeyJson(articleKey(a)));
        } else if (t.size() == 2 && sub.equals("comments")) {
            comments(r, a);
        } else {
            notFound(r);
        }
    }

    private JsonObject articleJson(JsonObject a) {
        long id = a.get("id").getAsLong();
        String share = baseUrl + "v1/articles/" + id;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(a, "title"));
        o.addProperty("url", share);
        o.addProperty("cachekey", articleKey(a));
        o.addProperty("publishDate", publishMillis(a));
        o.addProperty("isBreakingNews", a.get("isBreakingNews").getAsBoolean());
        o.addProperty("author", str(a, "author"));
        o.add("pictures", picturesJson(a));
        o.addProperty("numberOfComments", a.get("numberOfComments").getAsInt());
        o.addProperty("commentsVisible", a.get("commentsVisible").getAsBoolean());
        o.addProperty("commentingEnded", a.get("commentingEnded").getAsBoolean());
        o.addProperty("commentWidgetUrl", share + "/comments?a=1");
        o.addProperty("pageKey", str(a, "pageKey"));
        o.addProperty("fullCategory", fullCategory(a));
        o.addProperty("themeTags", str(a, "themeTags"));
        o.addProperty("shareUrl", share);
        o.addProperty("facebookUrl", share + "?share=facebook");
        o.addProperty("facebookMessengerUrl", share + "?share=messenger");
        o.addProperty("twitterUrl", share + "?share=twitter");
        o.addProperty("whatsAppUrl", share + "?share=whatsapp");
        return o;
    }

    private JsonArray picturesJson(JsonObject a) {
        JsonArray list = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("pictures")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsLong());
            o.addProperty("position", str(p, "position"));
            o.addProperty("caption", str(p, "caption"));
            o.addProperty("photographer", str(p, "photographer"));
            o.addProperty("url", pictureUrl(a, p));
            list.add(o);
        }
        return list;
    }

    private String pictureUrl(JsonObject a, JsonObject p) {
        return baseUrl + "images/" + a.get("id").getAsLong() + "-" + p.get("id").getAsLong() + ".png";
    }

    private long publishMillis(JsonObject a) {
        return Instant.parse(a.get("publishDate").getAsString()).toEpochMilli();
    }

    private String fullCategory(JsonObject a) {
        JsonObject home = pageByKey(str(a, "pageKey"));
        List<String> h = home != null ? hierarchy(home) : List.of(str(a, "pageKey"));
        return "/" + String.join("/", h) + "/";
    }

    private String articleKey(JsonObject a) {
        return hash(a.toString());
    }

    private String articleHtml(Req r, JsonObject a) {
        long id = a.get("id").getAsLong();
        JsonObject home = pageByKey(str(a, "pageKey"));
        StringBuilder c = new StringBuilder("<article>");
        if (a.get("isBreakingNews").getAsBoolean()) {
            c.append("<p class=\"breaking\">Tuoreet tiedot</p>");
        }
        c.append("<h1 class=\"title\">").append(esc(str(a, "title"))).append("</h1>")
                .append("<p class=\"byline\"><span class=\"author\">").append(esc(str(a, "author")))
                .append("</span> <time datetime=\"").append(esc(str(a, "publishDate"))).append("\">")
                .append(esc(str(a, "publishDate"))).append("</time></p>")
                .append("<p class=\"lead\">").append(esc(str(a, "lead"))).append("</p>");
        JsonArray pics = a.getAsJsonArray("pictures");
        for (int i = 0; i < pics.size(); i++) {
            JsonObject p = pics.get(i).getAsJsonObject();
            c.append("<figure class=\"swipeable\" data-picture-id=\"").append(p.get("id").getAsLong()).append("\">")
                    .append("<a href=\"").append(baseUrl).append("v1/articles/").append(id).append("/pictures/")
                    .append(p.get("id").getAsLong()).append("\"><img src=\"").append(pictureUrl(a, p))
                    .append("\" alt=\"\"></a><figcaption>").append(esc(str(p, "caption")))
                    .append(" <span class=\"photographer\">Kuva: ").append(esc(str(p, "photographer")))
                    .append("</span></figcaption></figure>");
            if (i == 0) {
                c.append("<div class=\"body\">").append(str(a, "body")).append("</div>");
            }
        }
        c.append("<p class=\"meta\">");
        if (home != null) {
            c.append("<a class=\"section\" href=\"").append(pageUrl(home)).append("\">")
                    .append(esc(str(home, "title"))).append("</a> ");
        }
        if (a.get("commentsVisible").getAsBoolean()) {
            c.append("<a class=\"comments\" href=\"").append(baseUrl).append("v1/articles/").append(id)
                    .append("/comments?a=1\">Kommentit (").append(a.get("numberOfComments").getAsInt()).append(")</a>");
        }
        c.append("</p></article>");
        String attrs = " data-article-id=\"" + id + "\" data-cachekey=\"" + articleKey(a)
                + "\" data-page-key=\"" + esc(str(a, "pageKey")) + "\"";
        return doc(r, str(a, "title"), attrs, c.toString());
    }

    private void comments(Req r, JsonObject a) throws IOException {
        boolean loggedIn = "true".equals(r.param("loggedIn"));
        boolean ended = a.get("commentingEnded").getAsBoolean();
        StringBuilder c = new StringBuilder("<h1>Kommentit: ").append(esc(str(a, "title"))).append("</h1>")
                .append("<p class=\"count\">").append(a.get("numberOfComments").getAsInt()).append(" kommenttia</p>")
                .append("<p class=\"state\">loggedIn=").append(loggedIn).append(" commentFormOpen=")
                .append(esc(String.valueOf(r.param("commentFormOpen")))).append("</p>");
        if (ended) {
            c.append("<p class=\"ended\">Kommentointi on päättynyt.</p>");
        } else {
            String action = loggedIn ? "comment:show-form" : "comment:login-required";
            c.append("<button id=\"write\" onclick=\"malPost('").append(action).append("')\">Kirjoita kommentti</button>")
                    .append("<button id=\"register\" onclick=\"malPost('comment:register')\">Rekisteröidy</button>")
                    .append("<button id=\"more\" onclick=\"malPost('comment:load-more')\">Lisää</button>");
        }
        send(r.ex, 200, HTML, doc(r, "Kommentit", " data-article-id=\"" + a.get("id").getAsLong()
                + "\" data-logged-in=\"" + loggedIn + "\"", c.toString()));
    }

    // ---------------------------------------------------------------- pages

    private void pageRoutes(Req r, JsonObject p, List<String> t) throws IOException {
        if (p == null) {
            notFound(r);
            return;
        }
        String sub = t.isEmpty() ? "" : t.get(0);
        if (t.isEmpty()) {
            if (r.html) {
                send(r.ex, 200, HTML, pageHtml(r, p));
            } else {
                json(r, 200, pageJson(p, true));
            }
        } else if (t.size() == 1 && sub.equals("cachekey")) {
            json(r, 200, cachekeyJson(pageKey(p)));
        } else if (t.size() == 1 && sub.equals("widget")) {
            widget(r, p);
        } else if (t.size() == 1 && sub.equals("articles")) {
            // the page's "articles" URL -> ArticlesResponse
            JsonObject o = new JsonObject();
            o.add("page", pageJson(p, false));
            JsonArray list = new JsonArray();
            pageArticles(p).forEach(a -> list.add(articleJson(a)));
            o.add("articles", list);
            json(r, 200, o);
        } else if (t.size() == 1 && sub.equals("cacheables")) {
            // the page's "cacheables" URL -> CacheableResponse (plain Cacheable fields)
            JsonArray list = new JsonArray();
            for (JsonObject a : pageArticles(p)) {
                JsonObject c = new JsonObject();
                c.addProperty("id", a.get("id").getAsLong());
                c.addProperty("title", str(a, "title"));
                c.addProperty("url", baseUrl + "v1/articles/" + a.get("id").getAsLong());
                c.addProperty("cachekey", articleKey(a));
                list.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("articles", list);
            json(r, 200, o);
        } else {
            notFound(r);
        }
    }

    private void widget(Req r, JsonObject p) throws IOException {
        int count = Integer.MAX_VALUE;
        String raw = r.param("count");
        if (raw != null) {
            Long n = parseLong(raw);
            if (n == null || n < 0) {
                json(r, 400, error("bad count"));
                return;
            }
            count = (int) Math.min(n, Integer.MAX_VALUE);
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : pageArticles(p).stream().limit(count).collect(Collectors.toList())) {
            JsonObject w = new JsonObject();
            w.addProperty("id", a.get("id").getAsLong());
            w.addProperty("title", str(a, "title"));
            JsonArray pics = a.getAsJsonArray("pictures");
            if (pics.size() > 0) {
                w.addProperty("pictureUrl", pictureUrl(a, pics.get(0).getAsJsonObject()));
            }
            w.addProperty("publishDate", publishMillis(a) / 1000); // WidgetArticle reads seconds
            list.add(w);
        }
        JsonObject o = new JsonObject();
        o.add("articles", list);
        json(r, 200, o);
    }

    private JsonObject pageJson(JsonObject p, boolean withChildren) {
        long id = p.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(p, "title"));
        o.addProperty("url", pageUrl(p));
        o.addProperty("cachekey", pageKey(p));
        o.addProperty("key", str(p, "key"));
        JsonArray h = new JsonArray();
        hierarchy(p).forEach(h::add);
        o.add("hierarchy", h);
        JsonObject appearance = new JsonObject();
        appearance.addProperty("color", str(p, "color"));
        appearance.addProperty("hasDarkTitle", p.get("hasDarkTitle").getAsBoolean());
        if (p.has("titleBackgroundImage")) {
            appearance.addProperty("titleBackgroundImage", str(p, "titleBackgroundImage"));
        }
        appearance.addProperty("placeholder", str(p, "placeholder"));
        o.add("appearance", appearance);
        o.addProperty("articles", pageUrl(p) + "/articles");
        o.addProperty("cacheables", pageUrl(p) + "/cacheables");
        o.addProperty("chartbeatTitle", p.has("chartbeatTitle") ? str(p, "chartbeatTitle") : str(p, "title"));
        o.addProperty("audienceProjectSectionIdAndroid", str(p, "key"));
        if (p.has("parent")) {
            o.addProperty("parentId", p.get("parent").getAsLong());
        }
        if (withChildren) {
            JsonArray children = new JsonArray();
            childrenOf(p).forEach(c -> children.add(pageJson(c, false)));
            if (children.size() > 0) {
                o.add("children", children);
            }
        }
        return o;
    }

    private String pageUrl(JsonObject p) {
        return baseUrl + "v1/pages/" + p.get("id").getAsLong();
    }

    private List<String> hierarchy(JsonObject p) {
        List<String> h = new ArrayList<>();
        for (JsonObject q = p; q != null; q = q.has("parent") ? pages.get(q.get("parent").getAsLong()) : null) {
            h.add(0, str(q, "key"));
        }
        return h;
    }

    private List<JsonObject> childrenOf(JsonObject p) {
        long id = p.get("id").getAsLong();
        return pages.values().stream()
                .filter(c -> c.has("parent") && c.get("parent").getAsLong() == id)
                .collect(Collectors.toList());
    }

    /** The page's articles: its listed ids, or for a "list" page the latest/most commented ones. */
    private List<JsonObject> pageArticles(JsonObject p) {
        if (p.has("list")) {
            Comparator<JsonObject> byDate = Comparator.comparingLong(this::publishMillis);
            Comparator<JsonObject> order = "popular".equals(str(p, "list"))
                    ? Comparator.<JsonObject>comparingInt(a -> a.get("numberOfComments").getAsInt()).thenComparing(byDate)
                    : byDate;
            return articles.values().stream().sorted(order.reversed())
                    .limit(p.has("size") ? p.get("size").getAsInt() : 10).collect(Collectors.toList());
        }
        List<JsonObject> list = new ArrayList<>();
        if (p.has("articles")) {
            for (JsonElement id : p.getAsJsonArray("articles")) {
                JsonObject a = articles.get(id.getAsLong());
                if (a != null) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    private String pageKey(JsonObject p) {
        return hash(p.toString() + "|" + pageArticles(p).stream().map(this::articleKey).collect(Collectors.joining(",")));
    }

    private JsonObject pageByKey(String key) {
        return pages.values().stream().filter(p -> str(p, "key").equals(key)).findFirst().orElse(null);
    }

    /** Matches "urheilu/jaakiekko", "/urheilu/jaakiekko/", "jaakiekko" or a path ending in a page key. */
    private JsonObject pageByPath(String path) {
        String clean = path.replaceAll("[?#].*$", "").replaceAll("^/+|/+$", "");
        for (JsonObject p : pages.values()) {
            if (String.join("/", hierarchy(p)).equals(clean)) {
                return p;
            }
        }
        return pageByKey(clean.substring(clean.lastIndexOf('/') + 1));
    }

    private String pageHtml(Req r, JsonObject p) {
        StringBuilder c = new StringBuilder("<header class=\"page-header\" style=\"background:")
                .append(esc(str(p, "color"))).append("\"><h1 class=\"title\">").append(esc(str(p, "title")))
                .append("</h1></header>");
        if (p.has("intro")) {
            c.append("<div class=\"intro\">").append(str(p, "intro")).append("</div>");
        }
        List<JsonObject> children = childrenOf(p);
        if (!children.isEmpty()) {
            c.append("<nav class=\"subpages\">");
            for (JsonObject ch : children) {
                c.append("<a href=\"").append(pageUrl(ch)).append("\">").append(esc(str(ch, "title"))).append("</a> ");
            }
            c.append("</nav>");
        }
        List<Long> ids = new ArrayList<>();
        c.append("<ul class=\"articles\">");
        for (JsonObject a : pageArticles(p)) {
            long id = a.get("id").getAsLong();
            ids.add(id);
            c.append("<li class=\"article").append(a.get("isBreakingNews").getAsBoolean() ? " breaking" : "")
                    .append("\" data-article-id=\"").append(id).append("\"><a class=\"article-link\" href=\"")
                    .append(baseUrl).append("v1/articles/").append(id).append("\">");
            JsonArray pics = a.getAsJsonArray("pictures");
            if (pics.size() > 0) {
                c.append("<img src=\"").append(pictureUrl(a, pics.get(0).getAsJsonObject())).append("\" alt=\"\">");
            }
            c.append("<span class=\"title\">").append(esc(str(a, "title"))).append("</span></a> <time datetime=\"")
                    .append(esc(str(a, "publishDate"))).append("\">").append(esc(str(a, "publishDate")))
                    .append("</time></li>");
        }
        c.append("</ul>");
        String attrs = " data-page-id=\"" + p.get("id").getAsLong() + "\" data-page-key=\"" + esc(str(p, "key"))
                + "\" data-cachekey=\"" + pageKey(p) + "\"";
        String swipe = "{\"action\":\"swipe-context\",\"parameters\":["
                + ids.stream().map(String::valueOf).collect(Collectors.joining(",")) + "]}";
        return doc(r, str(p, "title"), attrs, c.toString(), swipe);
    }

    private JsonObject menuJson() {
        JsonObject o = new JsonObject();
        o.add("bottomMenuItems", menu.get("bottomMenuItems"));
        JsonArray items = new JsonArray();
        menu.getAsJsonArray("menuItems").forEach(e -> items.add(menuItem(e.getAsJsonObject())));
        o.add("menuItems", items);
        return o;
    }

    /** Copies a menu item, replacing "page"/"tag" page ids by page objects; title and style default to the page's. */
    private JsonObject menuItem(JsonObject item) {
        JsonObject o = item.deepCopy();
        for (String field : new String[] {"page", "tag"}) {
            if (o.has(field) && o.get(field).isJsonPrimitive()) {
                JsonObject p = pages.get(o.get(field).getAsLong());
                o.remove(field);
                if (p != null) {
                    o.add(field, pageJson(p, false));
                    if (!o.has("title")) {
                        o.addProperty("title", str(p, "title"));
                    }
                    if (!o.has("style")) {
                        JsonObject style = new JsonObject();
                        style.addProperty("color", str(p, "color"));
                        o.add("style", style);
                    }
                }
            }
        }
        if (o.has("children")) {
            JsonArray children = new JsonArray();
            item.getAsJsonArray("children").forEach(c -> children.add(menuItem(c.getAsJsonObject())));
            o.add("children", children);
        }
        return o;
    }

    // ---------------------------------------------------------------- search, placeholders, index

    private void search(Req r) throws IOException {
        String query = r.param("query") == null ? "" : r.param("query");
        String needle = query.toLowerCase(Locale.ROOT).trim();
        StringBuilder c = new StringBuilder("<h1>Haku: <span id=\"query\">").append(esc(query)).append("</span></h1>");
        List<JsonObject> hits = needle.isEmpty() ? List.of() : articles.values().stream()
                .filter(a -> (str(a, "title") + " " + str(a, "lead") + " " + str(a, "body").replaceAll("<[^>]*>", ""))
                        .toLowerCase(Locale.ROOT).contains(needle))
                .collect(Collectors.toList());
        c.append("<p class=\"count\">").append(hits.size()).append(" tulosta</p><ul class=\"results\">");
        for (JsonObject a : hits) {
            c.append("<li data-article-id=\"").append(a.get("id").getAsLong()).append("\"><a href=\"").append(baseUrl)
                    .append("v1/articles/").append(a.get("id").getAsLong()).append("\">")
                    .append(esc(str(a, "title"))).append("</a></li>");
        }
        c.append("</ul>");
        send(r.ex, 200, HTML, doc(r, "Haku", " data-query=\"" + esc(query) + "\"", c.toString()));
    }

    private void placeholder(Req r, String key) throws IOException {
        String c = "<div class=\"placeholder\" data-placeholder=\"" + esc(key) + "\"><div class=\"bar\"></div>"
                + "<div class=\"bar\"></div><div class=\"bar short\"></div></div>";
        send(r.ex, 200, HTML, doc(r, key, " data-placeholder=\"" + esc(key) + "\"", c));
    }

    private void index(Req r) throws IOException {
        StringBuilder c = new StringBuilder("<h1>LanviVia</h1><ul class=\"sections\">");
        for (JsonObject p : pages.values()) {
            c.append("<li><a href=\"").append(pageUrl(p)).append("\">").append(esc(str(p, "title"))).append("</a></li>");
        }
        c.append("</ul>");
        send(r.ex, 200, HTML, doc(r, "LanviVia", "", c.toString()));
    }

    // ---------------------------------------------------------------- rest: auth and facsimiles

    private void rest(Req r, List<String> t) throws IOException {
        String joined = String.join("/", t);
        if (joined.equals("auth/userinfo")) {
            String user = r.sessionUser();
            if (user == null || !users.containsKey(user)) {
                json(r, 401, error("no valid " + SESSION_COOKIE + " cookie"));
            } else {
                json(r, 200, userInfo(users.get(user)));
            }
        } else if (joined.equals("auth/logout")) {
            String sid = r.cookies.get(SESSION_COOKIE);
            if (sid != null) {
                sessions.remove(sid);
            }
            r.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
            send(r.ex, 204, JSON, "");
        } else if (joined.equals("auth/login")) {
            login(r);
        } else if (joined.equals("auth/registration")) {
            registration(r);
        } else if (joined.equals("auth/social-login")) {
            socialLogin(r);
        } else if (t.size() == 3 && t.get(0).equals("auth") && t.get(1).equals("account")) {
            account(r, t.get(2));
        } else if (joined.equals("facsimiles/latest/all")) {
            latestFacsimiles(r);
        } else if (t.size() == 3 && t.get(0).equals("facsimiles") && t.get(1).equals("uuid")) {
            facsimileMetadata(r, t.get(2));
        } else {
            notFound(r);
        }
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    private void login(Req r) throws IOException {
        String username = r.param("username");
        if (username == null) {
            send(r.ex, 200, HTML, loginForm(r, ""));
            return;
        }
        JsonObject u = users.get(username);
        if (u == null || !str(u, "password").equals(String.valueOf(r.param("password")))) {
            send(r.ex, 401, HTML, loginForm(r, "Väärä käyttäjätunnus tai salasana."));
            return;
        }
        startSession(r, username);
    }

    private String loginForm(Req r, String error) {
        String ref = r.param("ref_url") == null ? "" : r.param("ref_url");
        String cancel = r.param("cancelUri") == null ? "" : r.param("cancelUri");
        StringBuilder c = new StringBuilder("<h1>Kirjaudu</h1>");
        if (!error.isEmpty()) {
            c.append("<p class=\"error\">").append(esc(error)).append("</p>");
        }
        c.append("<form id=\"login\" method=\"post\" action=\"").append(baseUrl).append("rest/auth/login\">")
                .append("<input type=\"hidden\" name=\"ref_url\" value=\"").append(esc(ref)).append("\">")
                .append("<label>Käyttäjätunnus <input name=\"username\"></label>")
                .append("<label>Salasana <input name=\"password\" type=\"password\"></label>")
                .append("<button type=\"submit\">Kirjaudu</button></form><ul class=\"quick-login\">");
        for (JsonObject u : users.values()) {
            c.append("<li><a class=\"quick-login\" href=\"").append(baseUrl).append("rest/auth/login?username=")
                    .append(enc(str(u, "username"))).append("&amp;password=").append(enc(str(u, "password")))
                    .append("&amp;ref_url=").append(enc(ref)).append("\">Kirjaudu: ").append(esc(str(u, "username")))
                    .append("</a></li>");
        }
        c.append("</ul><p><button id=\"facebook\" onclick=\"malPost('startNativeFacebookTokenFetching')\">Facebook</button>")
                .append("<button id=\"google\" onclick=\"malPost('startNativeGoogleTokenFetching')\">Google</button></p>")
                .append("<p><a id=\"register\" href=\"").append(baseUrl).append("rest/auth/registration?ref_url=")
                .append(enc(ref)).append("\">Luo tunnus</a>");
        if (!cancel.isEmpty()) {
            c.append(" <a id=\"cancel\" href=\"").append(esc(cancel)).append("\">Peruuta</a>");
        }
        c.append("</p>");
        return doc(r, "Kirjaudu", "", c.toString());
    }

    private void registration(Req r) throws IOException {
        String username = r.param("username");
        if (username == null) {
            send(r.ex, 200, HTML, registrationForm(r, ""));
            return;
        }
        String password = r.param("password");
        if (username.isBlank() || password == null || password.isEmpty()) {
            send(r.ex, 400, HTML, registrationForm(r, "Käyttäjätunnus ja salasana tarvitaan."));
            return;
        }
        String first = r.param("firstname") == null ? "" : r.param("firstname");
        String last = r.param("lastname") == null ? "" : r.param("lastname");
        if (users.containsKey(username) || users.putIfAbsent(username, newUser(username, password, first, last)) != null) {
            send(r.ex, 409, HTML, registrationForm(r, "Käyttäjätunnus on jo käytössä."));
            return;
        }
        startSession(r, username);
    }

    private String registrationForm(Req r, String error) {
        String ref = r.param("ref_url") == null ? "" : r.param("ref_url");
        String cancel = r.param("cancelUri") == null ? "" : r.param("cancelUri");
        StringBuilder c = new StringBuilder("<h1>Luo tunnus</h1>");
        if (!error.isEmpty()) {
            c.append("<p class=\"error\">").append(esc(error)).append("</p>");
        }
        c.append("<form id=\"registration\" method=\"post\" action=\"").append(baseUrl).append("rest/auth/registration\">")
                .append("<input type=\"hidden\" name=\"ref_url\" value=\"").append(esc(ref)).append("\">")
                .append("<label>Käyttäjätunnus <input name=\"username\"></label>")
                .append("<label>Etunimi <input name=\"firstname\"></label>")
                .append("<label>Sukunimi <input name=\"lastname\"></label>")
                .append("<label>Salasana <input name=\"password\" type=\"password\"></label>")
                .append("<button type=\"submit\">Luo tunnus</button></form>");
        if (!cancel.isEmpty()) {
            c.append("<p><a id=\"cancel\" href=\"").append(esc(cancel)).append("\">Peruuta</a></p>");
        }
        return doc(r, "Luo tunnus", "", c.toString());
    }

    private void socialLogin(Req r) throws IOException {
        String token = r.param("externalSocialAccessToken");
        if (token == null || token.isEmpty()) {
            send(r.ex, 400, HTML, doc(r, "Kirjautuminen", "", "<p class=\"error\">Token puuttuu.</p>"));
            return;
        }
        String provider = r.param("socialLoginProvider") == null ? "social" : r.param("socialLoginProvider");
        String username = provider + "-" + hash(token).substring(0, 8);
        users.computeIfAbsent(username, n -> newUser(n, hash(token), provider, "user"));
        startSession(r, username);
    }

    private JsonObject newUser(String username, String password, String firstname, String lastname) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("firstname", firstname);
        u.addProperty("lastname", lastname);
        u.addProperty("accountId", "acc-" + accountCounter.incrementAndGet());
        u.addProperty("adId", "ad-" + hash(username).substring(0, 8));
        u.addProperty("odcValue", "OPTOUT");
        return u;
    }

    /** Creates a session, sets the cookie and redirects to ref_url (default: the login-done page). */
    private void startSession(Req r, String username) throws IOException {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, username);
        String target = r.param("ref_url");
        if (target == null || target.isEmpty()) {
            target = baseUrl + "v1/pages/login-done";
        }
        r.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/");
        r.ex.getResponseHeaders().add("Location", target);
        send(r.ex, 302, HTML, "");
    }

    private void loginDone(Req r) throws IOException {
        String user = r.sessionUser();
        String c = user == null
                ? "<p id=\"login-state\" data-logged-in=\"false\">Ei kirjautunut.</p>"
                : "<p id=\"login-state\" data-logged-in=\"true\">Kirjautunut: <span class=\"username\">"
                        + esc(user) + "</span></p>";
        send(r.ex, 200, HTML, doc(r, "Kirjautuminen", "", c, "{\"action\":\"login-done\",\"parameters\":[]}"));
    }

    private void account(Req r, String what) throws IOException {
        String user = r.sessionUser();
        String c = "<h1>Tili: " + esc(what) + "</h1>" + (user == null
                ? "<p id=\"login-state\" data-logged-in=\"false\">Ei kirjautunut.</p>"
                : "<p id=\"login-state\" data-logged-in=\"true\">Kirjautunut: <span class=\"username\">"
                        + esc(user) + "</span></p>");
        send(r.ex, 200, HTML, doc(r, "Tili", " data-account-page=\"" + esc(what) + "\"", c));
    }

    private void latestFacsimiles(Req r) throws IOException {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement e : facsimiles) {
            JsonObject f = e.getAsJsonObject();
            latest.merge(str(f, "productName"), f, (a, b) ->
                    str(a, "publishedAt").compareTo(str(b, "publishedAt")) >= 0 ? a : b);
        }
        JsonArray list = new JsonArray();
        for (JsonObject f : latest.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("publishedAt", str(f, "publishedAt"));
            o.addProperty("productName", str(f, "productName"));
            o.addProperty("uuid", str(f, "uuid"));
            list.add(o);
        }
        json(r, 200, list);
    }

    /** The first variant named in ?variants= that the issue has (any variant if none is named). */
    private void facsimileMetadata(Req r, String uuid) throws IOException {
        JsonObject f = null;
        for (JsonElement e : facsimiles) {
            if (str(e.getAsJsonObject(), "uuid").equals(uuid)) {
                f = e.getAsJsonObject();
            }
        }
        if (f == null) {
            notFound(r);
            return;
        }
        JsonObject variants = f.getAsJsonObject("variants");
        List<String> wanted = r.params.getOrDefault("variants", List.of());
        String name = wanted.isEmpty() ? variants.keySet().iterator().next()
                : wanted.stream().filter(variants::has).findFirst().orElse(null);
        if (name == null) {
            json(r, 404, error("no such variant"));
            return;
        }
        JsonObject v = variants.getAsJsonObject(name);
        String files = baseUrl + "rest/facsimiles/files/" + uuid + "/" + name + "/";
        JsonObject variant = new JsonObject();
        variant.add("large_cover", facsimileImage(uuid, name, "cover", v.getAsJsonArray("large_cover")));
        variant.add("thumbnail", facsimileImage(uuid, name, "thumb", v.getAsJsonArray("thumbnail")));
        variant.addProperty("iv", hash("iv" + uuid + name));
        variant.addProperty("key", hash("key" + uuid + name));
        variant.addProperty("archive_url", files + "archive.zip");
        variant.addProperty("archive_size", v.get("archive_size").getAsInt());
        variant.addProperty("metadata_url", files + "metadata.json");
        variant.addProperty("metadata_size", v.get("metadata_size").getAsInt());
        variant.addProperty("source_iv", hash("source-iv" + uuid + name));
        variant.addProperty("source_hash", hash("source" + uuid + name));
        variant.addProperty("source_size", v.get("source_size").getAsInt());
        JsonObject version = new JsonObject();
        version.addProperty("package_version", f.get("packageVersion").getAsInt());
        version.addProperty("metadata_version", f.get("metadataVersion").getAsInt());
        version.addProperty("packages_valid", true);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("name", str(f, "name"));
        o.addProperty("productName", str(f, "productName"));
        o.addProperty("variantName", name);
        o.addProperty("publishedAt", str(f, "publishedAt"));
        o.addProperty("decryptionKey", hash("decrypt" + uuid));
        o.add("variant", variant);
        o.add("version_state", version);
        json(r, 200, o);
    }

    private JsonObject facsimileImage(String uuid, String variant, String kind, JsonArray size) {
        int w = size.get(0).getAsInt();
        int h = size.get(1).getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("url", baseUrl + "images/facsimile-" + uuid + "-" + variant + "-" + kind + "-" + w + "x" + h + ".png");
        o.addProperty("width", w);
        o.addProperty("height", h);
        return o;
    }

    // ---------------------------------------------------------------- output helpers

    /** An HTML document carrying device, lanes and font class; posts the given messages (a swipe list on an article link tap), then body:loaded. */
    private String doc(Req r, String title, String bodyAttrs, String content, String... messages) {
        String classes = r.fontClass + " device-" + r.device + (r.twoLanes ? " two-lanes" : "");
        StringBuilder js = new StringBuilder()
                .append("(function(){var log=[];")
                .append("function post(m){try{if(window.AndroidWebInterface){window.AndroidWebInterface.postMessage(JSON.stringify(m));}}catch(e){}}")
                .append("window.malPost=function(action,params){post({action:action,parameters:params||[]});};")
                .append("window.mal={routes:log,route:function(name,arg){log.push({name:name,arg:arg===undefined?null:arg});")
                .append("var el=document.getElementById('mal-log');if(el){el.textContent+=name+(arg===undefined?'':' '+JSON.stringify(arg))+'\\n';}")
                .append("if(name==='set-font-class'&&arg&&arg.fontClass){document.body.className=document.body.className.replace(/\\bfont-[a-z-]+/g,'').trim()+' '+arg.fontClass;}")
                .append("return true;},")
                .append("getSwipeableElementsPositions:function(){return Array.prototype.map.call(document.querySelectorAll('.swipeable'),")
                .append("function(e){var b=e.getBoundingClientRect();return [b.top+window.scrollY,b.bottom+window.scrollY,b.left,b.right].join(',');}).join(',');}};");
        for (String m : messages) {
            // The reader reads a page's swipe list once per article opened: the page posts it when an article link is tapped.
            js.append(m.contains("\"swipe-context\"")
                    ? "document.addEventListener('click',function(e){if(e.target.closest('a.article-link')){post(" + m + ");}},true);"
                    : "post(" + m + ");");
        }
        js.append("post({action:'body:loaded',parameters:[]});})();");
        return "<!DOCTYPE html>\n<html lang=\"fi\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:0 12px}.font-small{font-size:14px}"
                + ".font-medium{font-size:16px}.font-large{font-size:19px}img{max-width:100%}"
                + ".two-lanes .articles{columns:2}.placeholder .bar{height:16px;margin:8px 0;background:#ddd}"
                + ".placeholder .short{width:60%}#mal-log{display:none}</style></head>\n"
                + "<body class=\"" + esc(classes) + "\" data-device=\"" + esc(r.device) + "\" data-lanes=\""
                + (r.twoLanes ? 2 : 1) + "\" data-font-class=\"" + esc(r.fontClass) + "\" data-connection-speed=\""
                + esc(r.speed) + "\"" + bodyAttrs + ">\n" + content + "\n<pre id=\"mal-log\"></pre>\n<script>"
                + js + "</script>\n</body></html>\n";
    }

    private void sendPng(Req r, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+")) {
            notFound(r);
            return;
        }
        int w = 640;
        int h = 360;
        Matcher m = SIZE_SUFFIX.matcher(name);
        if (m.find()) {
            w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
                Integer.parseInt(hash(name).substring(0, 6), 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(r.ex, 200, "image/png", out.toByteArray());
    }

    private void notFound(Req r) throws IOException {
        if (r.html) {
            send(r.ex, 404, HTML, doc(r, "Not found", "", "<h1>404</h1><p>" + esc(r.path) + "</p>"));
        } else {
            json(r, 404, error("not found: " + r.path));
        }
    }

    private JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private JsonObject cachekeyJson(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("cachekey", key);
        return o;
    }

    private void json(Req r, int status, JsonElement body) throws IOException {
        send(r.ex, status, JSON, gson.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = status == 204 || status == 304 || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
    }

    // ---------------------------------------------------------------- small utilities

    private JsonElement load(String name) {
        try (InputStream in = ContentServer.class.getResourceAsStream("content/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing class path resource fi/lanvivia/stubs/content/" + name);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${baseUrl}", baseUrl);
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(String.format("%02x", d[i]));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}

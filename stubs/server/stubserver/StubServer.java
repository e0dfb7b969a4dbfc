// Stand-in for the provider's backend servers, which cannot be had here: the config endpoint, the
// public catalog API, the private (signed-in) API with device-code sign-in and its verification page,
// stream sources and streams, pictures, OTA updates, and the outside addresses runs point at it (the
// connectivity probe generate_204 and the store APK). Every answer is computed from data.json and the
// request. Start it alone with: java -cp <test classes>:<gson jar> stubserver.StubServer [port]
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.imageio.ImageIO;

public class StubServer {
    /** The app's Gson date format (ApiClientFactory.gson), read in the local time zone. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final int CODE_SECONDS = 600;
    private static final String PRIVATE = "customer|subscriptions|products/activate|ota/info|tv/channel/[^/]+/sources|movie/[^/]+/(sources|trailers/-?\\d+)";
    private static final String[][] FILTERS = {{"category", "categories"}, {"genre", "genres"}, {"language", "languages"}, {"country", "countries"}};

    /** data.json with "{base}" filled in and each "xInDays": n turned into "x": now + n days; tests may change it. */
    public final JsonObject data;
    /** User codes issued by auth/code, oldest first. */
    public final List<String> userCodes = new CopyOnWriteArrayList<>();
    /** Voucher codes already activated. */
    public final Set<String> spentVouchers = ConcurrentHashMap.newKeySet();
    /** Issued stream tokens: {"type": LIVE_TV or VOD, "id": channel or movie id, "duration": seconds}. */
    public final Map<String, JsonObject> streams = new ConcurrentHashMap<>();
    /** Stream URLs answered with 200, in order. */
    public final List<String> servedStreams = new CopyOnWriteArrayList<>();
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DeviceCode> deviceCodes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Random random = new SecureRandom();
    private final byte[] png;

    private static class DeviceCode {
        final String userCode;
        final long expires;
        boolean approved;

        DeviceCode(String userCode, long expires) {
            this.userCode = userCode;
            this.expires = expires;
        }
    }

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl())).getAsJsonObject();
        }
        resolveDates(data);
        for (JsonElement subscription : data.getAsJsonArray("subscriptions")) {
            JsonArray products = new JsonArray();
            for (JsonElement id : subscription.getAsJsonObject().getAsJsonArray("products")) {
                products.add(find("products", id.getAsString()));
            }
            subscription.getAsJsonObject().add("products", products);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every img path gets this one black 16x9 PNG, whereas a real image host serves the
        // picture that the path names.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Approves a user code for the data's customer, as the verification page does. */
    public synchronized boolean approve(String userCode) {
        for (DeviceCode code : deviceCodes.values()) {
            if (code.userCode.equalsIgnoreCase(userCode.trim()) && code.expires > System.currentTimeMillis()) {
                return code.approved = true;
            }
        }
        return false;
    }

    /** Rejects every access token issued so far; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** A date n days from now in the app's format. */
    public static String date(double days) {
        return format(System.currentTimeMillis() + (long) (days * TimeUnit.DAYS.toMillis(1)));
    }

    private static String format(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            requests.add(ex.getRequestMethod() + " " + path);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) {
                q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                route(ex, path, q);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e), "error"));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] p = path.split("/");
        String spec = q.get("serviceSpec");
        if (path.equals("config") || path.equals("provider") || path.equals("renewal")) {
            send(ex, 200, data.get(path.equals("provider") ? "serviceProvider" : path));
        } else if (path.equals("version")) {
            send(ex, 200, obj("version", data.get("version")));
        } else if (path.equals("ip")) {
            send(ex, 200, obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
        } else if (path.equals("promos") || path.equals("applications")) {
            send(ex, 200, forSpec(path, spec));
        } else if (path.equals("tv/channels")) {
            send(ex, 200, forSpec("channels", spec));
        } else if (path.matches("(tv|movies)/(categories|genres|languages|countries)")) {
            send(ex, 200, groups(p[0].equals("tv") ? "channels" : "movies", p[1], spec));
        } else if (path.equals("movies")) {
            send(ex, 200, movies(q));
        } else if (path.matches("movie/[^/]+") || path.equals("movies/related")) {
            JsonObject movie = find("movies", p[0].equals("movie") ? p[1] : q.get("movie"));
            if (movie == null) {
                send(ex, 404, error("Movie not found", "not_found"));
            } else {
                send(ex, 200, p[0].equals("movie") ? movie : related(movie, q));
            }
        } else if (path.equals("generate_204")) {
            reply(ex, 204, null, new byte[0]);
        } else if (p[0].equals("img")) {
            reply(ex, 200, "image/png", png);
        } else if (p[0].equals("stream")) {
            stream(ex, p.length > 1 ? p[1] : "");
        } else if (path.endsWith(".apk")) {
            JsonObject ota = data.getAsJsonObject("ota");
            // Both the store APK and the OTA file are pseudo-random bytes, seeded from the path's
            // hash or from versionCode. Real APK files are ZIP archives, so these cannot be
            // installed. The OTA bytes still match the md5 that ota/info reports, because both
            // come from otaFile.
            byte[] bytes = p[p.length - 1].equals(str(ota, "file")) ? otaFile() : bytes(path.hashCode(), 2048);
            reply(ex, 200, "application/vnd.android.package-archive", bytes);
        } else if (path.equals("device")) {
            device(ex, q);
        } else if (path.matches("auth/(code|token|refresh)")) {
            auth(ex, p[1], q);
        } else if (path.matches(PRIVATE) && !authorized(ex)) {
            send(ex, 401, error("Sign-in required", "unauthorized"));
        } else if (path.equals("customer")) {
            send(ex, 200, data.get("customer"));
        } else if (path.equals("subscriptions")) {
            JsonArray subscriptions = data.getAsJsonArray("subscriptions");
            for (JsonElement subscription : subscriptions) {
                if (parseDate(str(subscription, "expires")) < System.currentTimeMillis()) {
                    subscription.getAsJsonObject().addProperty("status", "INACTIVE");
                }
            }
            send(ex, 200, subscriptions);
        } else if (path.equals("products/activate")) {
            activate(ex, q.get("code") == null ? "" : q.get("code").trim());
        } else if (path.matches("tv/channel/[^/]+/sources|movie/[^/]+/(sources|trailers/-?\\d+)")) {
            sources(ex, p);
        } else if (path.equals("ota/info")) {
            JsonObject ota = data.getAsJsonObject("ota");
            JsonObject info = obj("versionCode", ota.get("versionCode"), "signature", ota.get("signature"), "hash", md5(otaFile()),
                    "file", baseUrl() + "ota/app/android/" + q.get("packageName") + "/" + str(ota, "file"));
            send(ex, 200, info);
        } else {
            send(ex, 404, error("Not found: " + path, "not_found"));
        }
    }

    private void device(HttpExchange ex, Map<String, String> q) throws IOException {
        String form = "<form method=\"post\" action=\"device\"><label>Code <input name=\"user_code\"></label> <button>Approve</button></form>";
        String page;
        int status = 200;
        if (!ex.getRequestMethod().equals("POST")) {
            page = "<h1>Sign in a device</h1>" + form;
        } else if (q.get("user_code") != null && approve(q.get("user_code"))) {
            page = "<h1>Device approved for " + str(data.get("customer"), "fullName") + "</h1>";
        } else {
            status = 400;
            page = "<h1>Unknown or expired code</h1>" + form;
        }
        reply(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void auth(HttpExchange ex, String step, Map<String, String> q) throws IOException {
        if (step.equals("code")) {
            String deviceCode = token();
            StringBuilder userCode = new StringBuilder();
            while (userCode.length() < 6) {
                userCode.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            deviceCodes.put(deviceCode, new DeviceCode(userCode.toString(), System.currentTimeMillis() + CODE_SECONDS * 1000L));
            userCodes.add(userCode.toString());
            send(ex, 200, obj("device_code", deviceCode, "user_code", userCode.toString(), "verification_url", baseUrl() + "device",
                    "expires_in", CODE_SECONDS, "interval", 5));
        } else if (step.equals("refresh")) {
            if (refreshTokens.remove(q.get("refresh_token"))) {
                send(ex, 200, issueToken());
            } else {
                send(ex, 400, error("Invalid refresh token", "invalid_grant"));
            }
        } else {
            DeviceCode code = deviceCodes.get(q.get("device_code"));
            if (code == null) {
                send(ex, 400, error("Unknown device code", "invalid_grant"));
            } else if (code.expires < System.currentTimeMillis()) {
                deviceCodes.remove(q.get("device_code"));
                send(ex, 400, error("The code has expired", "expired_token"));
            } else if (!code.approved) {
                send(ex, 400, error("Waiting for approval", "authorization_pending"));
            } else {
                deviceCodes.remove(q.get("device_code"));
                send(ex, 200, issueToken());
            }
        }
    }

    private JsonObject issueToken() {
        String access = token();
        String refresh = token();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        // expires_in says 3600 seconds, but these tokens never lapse with time here. Only
        // expireAccessTokens drops them, while an OAuth 2.0 server may reject them once that
        // lifetime has passed.
        return obj("access_token", access, "token_type", "Bearer", "refresh_token", refresh, "expires_in", 3600);
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && accessTokens.contains(header.substring(7));
    }

    private void activate(HttpExchange ex, String code) throws IOException {
        JsonObject voucher = data.getAsJsonObject("vouchers").getAsJsonObject(code);
        if (code.isEmpty()) {
            send(ex, 400, error("Enter a voucher code", "empty_code"));
        } else if (voucher == null) {
            send(ex, 400, error("Unknown voucher code", "invalid_code"));
        } else if (spentVouchers.contains(code)) {
            send(ex, 400, error("This voucher code has already been used", "used_code"));
        } else {
            JsonObject product = find("products", str(voucher, "product"));
            JsonObject subscription = null;
            for (JsonElement s : data.getAsJsonArray("subscriptions")) {
                if (s.getAsJsonObject().getAsJsonArray("products").contains(product)) {
                    subscription = s.getAsJsonObject();
                }
            }
            long from = System.currentTimeMillis();
            if (subscription == null) {
                JsonArray products = new JsonArray();
                products.add(product);
                subscription = obj("_id", "sub-" + token(), "customer", str(data.get("customer"), "_id"), "serviceProvider",
                        str(data.get("serviceProvider"), "id"), "period", "DAYS", "duration", voucher.get("days"), "created", date(0),
                        "products", products);
                data.getAsJsonArray("subscriptions").add(subscription);
            } else {
                from = Math.max(from, parseDate(str(subscription, "expires")));
            }
            int days = voucher.get("days").getAsInt();
            subscription.addProperty("status", "ACTIVE");
            subscription.addProperty("paid", date(0));
            subscription.addProperty("expires", format(from + TimeUnit.DAYS.toMillis(days)));
            spentVouchers.add(code);
            send(ex, 200, subscription);
        }
    }

    private void sources(HttpExchange ex, String[] p) throws IOException {
        boolean tv = p[0].equals("tv");
        JsonObject item = find(tv ? "channels" : "movies", p[tv ? 2 : 1]);
        JsonArray trailers = item == null || tv || !item.has("trailers") ? new JsonArray() : item.getAsJsonArray("trailers");
        int index = p.length == 4 && !tv ? Integer.parseInt(p[3]) : 0;
        if (item == null || !tv && p.length == 4 && (index < 0 || index >= trailers.size())) {
            send(ex, 404, error(tv ? "Channel not found" : "Movie or trailer not found", "not_found"));
        } else if (!covered(item, tv ? "LIVE_TV" : "VOD")) {
            send(ex, 403, error("Not included in your subscription", "not_subscribed"));
        } else if (tv) {
            JsonObject channel = new JsonObject();
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                channel.add(e.getKey(), e.getValue());
            }
            JsonArray sources = new JsonArray();
            sources.add(source("src-" + p[2], "Live", "LIVE_TV", item, 0));
            channel.add("sources", sources);
            JsonArray list = new JsonArray();
            list.add(channel);
            send(ex, 200, list);
        } else if (p.length == 3) {
            JsonArray list = new JsonArray();
            list.add(source("src-" + p[1], "HD", "VOD", item, item.get("runtime").getAsInt()));
            send(ex, 200, list);
        } else {
            JsonObject trailer = trailers.get(index).getAsJsonObject();
            send(ex, 200, source(str(trailer, "_id"), str(trailer, "title"), "VOD", item, trailer.get("runtime").getAsInt()));
        }
    }

    private JsonObject source(String id, String name, String type, JsonObject item, int seconds) {
        String token = token();
        streams.put(token, obj("type", type, "id", str(item, "_id"), "duration", seconds));
        JsonArray urls = new JsonArray();
        urls.add(baseUrl() + "stream/" + token);
        return obj("_id", id, "name", name, "status", "ACTIVE", "screenRatio", item.has("screenRatio") ? item.get("screenRatio") : 1.78, "urls", urls);
    }

    private void stream(HttpExchange ex, String token) throws IOException {
        JsonObject stream = streams.get(token);
        if (stream == null) {
            send(ex, 404, error("Unknown stream", "not_found"));
            return;
        }
        boolean tv = str(stream, "type").equals("LIVE_TV");
        JsonObject item = find(tv ? "channels" : "movies", str(stream, "id"));
        if (item == null || !covered(item, str(stream, "type"))) {
            send(ex, 403, error("Not included in your subscription", "not_subscribed"));
            return;
        }
        servedStreams.add(baseUrl() + "stream/" + token);
        if (!tv) {
            ex.getResponseHeaders().set("X-Content-Duration", stream.get("duration").getAsString());
        }
        // The body is 1024 pseudo-random bytes labelled video/mp2t. A real MPEG transport stream
        // is made of 188-byte packets that each begin with a sync byte, so a player cannot decode
        // this.
        reply(ex, 200, "video/mp2t", bytes(token.hashCode(), 1024));
    }

    /** Whether the customer has a service of this type and an active subscription whose product serves one of the item's packages. */
    private boolean covered(JsonObject item, String type) {
        boolean service = false;
        for (JsonElement s : data.getAsJsonObject("customer").getAsJsonArray("services")) {
            service |= type.equals(str(s, "serviceType"));
        }
        List<String> packages = strings(item, "packages");
        for (JsonElement subscription : data.getAsJsonArray("subscriptions")) {
            if (!service || !"ACTIVE".equals(str(subscription, "status"))
                    || parseDate(str(subscription, "expires")) < System.currentTimeMillis()) {
                continue;
            }
            for (JsonElement product : subscription.getAsJsonObject().getAsJsonArray("products")) {
                for (JsonElement s : product.getAsJsonObject().getAsJsonArray("services")) {
                    JsonObject content = s.getAsJsonObject().getAsJsonObject("contentId");
                    if (type.equals(str(s, "serviceType")) && content != null && packages.contains(str(content, "id"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private JsonArray forSpec(String list, String spec) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (strings(e, "serviceSpecs").contains(spec)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The groups that the items offered for this serviceSpec refer to. */
    private JsonArray groups(String items, String field, String spec) {
        Set<String> used = new HashSet<>();
        for (JsonElement item : forSpec(items, spec)) {
            used.addAll(strings(item, field));
        }
        JsonArray out = new JsonArray();
        for (JsonElement group : data.getAsJsonArray(field)) {
            if (used.contains(str(group, "_id"))) {
                out.add(group);
            }
        }
        return out;
    }

    private JsonArray movies(Map<String, String> q) {
        Pattern title = q.containsKey("title") ? titlePattern(q.get("title")) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : forSpec("movies", q.get("serviceSpec"))) {
            boolean match = title == null || title.matcher(str(e, "title")).find();
            for (String[] filter : FILTERS) {
                match &= !q.containsKey(filter[0]) || strings(e, filter[1]).contains(q.get(filter[0]));
            }
            if (match) {
                list.add(e.getAsJsonObject());
            }
        }
        return sortLimit(list, q.get("sort"), q.get("limit"));
    }

    /** Other movies sharing a category or genre with this one, best rated first. */
    private JsonArray related(JsonObject movie, Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : forSpec("movies", q.get("serviceSpec"))) {
            boolean shares = false;
            for (String field : new String[]{"categories", "genres"}) {
                List<String> ids = strings(e, field);
                ids.retainAll(strings(movie, field));
                shares |= !ids.isEmpty();
            }
            if (shares && !e.equals(movie)) {
                list.add(e.getAsJsonObject());
            }
        }
        return sortLimit(list, "-rating", q.get("limit"));
    }

    /** A "/text/flags" pattern as in a JavaScript regex literal; anything else matches literally. */
    private static Pattern titlePattern(String s) {
        Matcher m = Pattern.compile("/(.*)/([a-z]*)").matcher(s);
        boolean literal = m.matches();
        int flags = literal && m.group(2).contains("i") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        String text = literal ? m.group(1) : Pattern.quote(s);
        try {
            return Pattern.compile(text, flags);
        } catch (PatternSyntaxException e) {
            return Pattern.compile(Pattern.quote(text), flags);
        }
    }

    /** Sorts by a field ("-" first for descending; numbers by value, dates and text as strings) and keeps at most limit. */
    private static JsonArray sortLimit(List<JsonObject> list, String sort, String limit) {
        if (sort != null && !sort.isEmpty()) {
            String key = sort.replaceFirst("^-", "");
            int order = sort.startsWith("-") ? -1 : 1;
            list.sort((a, b) -> {
                JsonElement x = a.get(key);
                JsonElement y = b.get(key);
                if (x == null || y == null) {
                    return order * Boolean.compare(x != null, y != null);
                }
                boolean numbers = x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber();
                return order * (numbers ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString()));
            });
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : list.subList(0, limit == null ? list.size() : Math.min(list.size(), Integer.parseInt(limit)))) {
            out.add(o);
        }
        return out;
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e, "_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private byte[] otaFile() {
        JsonObject ota = data.getAsJsonObject("ota");
        return bytes(ota.get("versionCode").getAsInt(), ota.get("size").getAsInt());
    }

    private static byte[] bytes(long seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                resolveDates(item);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : new ArrayList<>(o.entrySet())) {
                if (entry.getKey().endsWith("InDays")) {
                    o.remove(entry.getKey());
                    o.addProperty(entry.getKey().replaceFirst("InDays$", ""), date(entry.getValue().getAsDouble()));
                } else {
                    resolveDates(entry.getValue());
                }
            }
        }
    }

    private static long parseDate(String s) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    private static String str(JsonElement o, String key) {
        JsonElement value = o.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonElement o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement array = o.getAsJsonObject().get(key);
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number or text). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject error(String message, String code) {
        return obj("message", message, "code", code);
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

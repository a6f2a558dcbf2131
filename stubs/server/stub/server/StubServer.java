// Stand-in for the servers the app and its SDK talk to, which can't be had here: one HTTPS server on
// this machine (port 443, self-signed certificate from scripts/stub-certificate.sh; port 80 for the
// www host's plain-HTTP clock) that answers for
// every name in stubs/server/hosts, keeps its data in memory, seeded from stubs/server/seed.json:
// the SDK's account and data services, the app's own server (user/, user/<pk>/reservations/,
// lots/<id>, review, issue, product/, reservation/, and the www host's clock/<pk>/in|out), Facebook's Graph "me" request for the
// seeded users' Facebook tokens, Google's geocoding (forward and reverse) and Places (autocomplete, details) over the seeded
// places, and a plain stand-in for the card processor's token request (a
// payment service is not rebuilt): a token for the card sent, which PUT user/ token= puts on file.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** A request as the server got it. */
    public static final class Received {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String host, String method, String path, Map<String, String> query,
                 Map<String, List<String>> headers, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** A session of the SDK's account service. */
    public static final class Session {
        String refreshToken;
        String accessToken;
        long expiresAt;
        String userId;
        String deviceId;
    }

    private static StubServer instance;

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** appId to appKey */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** SDK sessions by refresh token */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** SDK user ids by vehicle id */
    final Map<String, String> sdkUsers = new ConcurrentHashMap<>();
    /** How long an access token the SDK's account service hands out lasts. */
    public long accessTokenLifetimeMs = 60 * 60 * 1000L;

    /** The app's users by pk, as the server holds them (password and Facebook token included). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** The app's reservations, each with the pk of its "user". */
    public final List<JsonObject> reservations = Collections.synchronizedList(new ArrayList<>());
    /** The destination service's places: metered street areas (category onstreet) with their outlines, landmarks, venues. */
    public final List<JsonObject> destinations = new ArrayList<>();
    /** The in-map notifications, each for its box. */
    public final List<JsonObject> notifications = new ArrayList<>();
    /** The geocoding and Places services' places: id, name, address, lat, lng. */
    public final List<JsonObject> places = new ArrayList<>();
    /** The street blocks with their meters' segments, as the server keeps them (hourly rates, flags). */
    public final List<JsonObject> blocks = new ArrayList<>();
    /** The lots' reservation products: rates by duration (60, 120, 240, 360, 480, 720, 960, 1440 minutes), spaces a day. */
    public final List<JsonObject> products = new ArrayList<>();
    /** The lots, as the app's lot parser reads them. */
    public final Map<String, JsonObject> lots = new LinkedHashMap<>();
    /** The card tokens handed out, with the card each stands for. */
    private final Map<String, JsonObject> cards = new ConcurrentHashMap<>();
    /** Each user's clock entries (clock_id, clock_in, clock_out), by the user's pk. */
    public final Map<String, List<JsonObject>> clockEntries = new ConcurrentHashMap<>();
    /** The space updates (issues) the collectors sent, as sent. */
    public final List<Map<String, String>> issues = Collections.synchronizedList(new ArrayList<>());
    private final String publisherId;
    /** While set, every request is answered 503 Service Unavailable, as a server that is down. */
    public volatile boolean outage;
    /** The salt of the app's request checksums (chk), which the app and its server share. */
    private final String requestSalt;

    private final Gson gson = new Gson();

    /** Starts the server once per process; later calls give the running one. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
            instance.listen(System.getProperty("stub.keystore", "target/stub/keystore.p12"));
        }
        return instance;
    }

    StubServer() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement app : seed.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("appId").getAsString(), app.getAsJsonObject().get("appKey").getAsString());
        }
        publisherId = seed.get("publisher").getAsString();
        requestSalt = seed.get("requestSalt").getAsString();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("pk").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement reservation : seed.getAsJsonArray("reservations")) {
            reservations.add(reservation.getAsJsonObject());
        }
        for (JsonElement product : seed.getAsJsonArray("products")) {
            products.add(product.getAsJsonObject());
        }
        for (JsonElement destination : seed.getAsJsonArray("destinations")) {
            destinations.add(destination.getAsJsonObject());
        }
        for (JsonElement note : seed.getAsJsonArray("notifications")) {
            notifications.add(note.getAsJsonObject());
        }
        for (JsonElement place : seed.getAsJsonArray("places")) {
            places.add(place.getAsJsonObject());
        }
        for (JsonElement block : seed.getAsJsonArray("blocks")) {
            blocks.add(block.getAsJsonObject());
        }
        for (JsonElement lot : seed.getAsJsonArray("lots")) {
            lots.put(lot.getAsJsonObject().get("id").getAsString(), lot.getAsJsonObject());
        }
    }

    private void listen(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        com.sun.net.httpserver.HttpServer plain = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        plain.createContext("/", this::handle);
        plain.start();
    }

    /** The requests received for one path, oldest first. */
    public List<Received> receivedAt(String path) {
        List<Received> out = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            Map<String, String> query = decodeForm(uri.getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            if (raw.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
            }
            Received request = new Received(host, exchange.getRequestMethod(), uri.getPath(), query,
                    new LinkedHashMap<>(exchange.getRequestHeaders()), new String(raw, StandardCharsets.UTF_8));
            received.add(request);
            Object[] answer = answer(request);
            byte[] body = gson.toJson((JsonElement) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (answer.length > 2) {
                exchange.getResponseHeaders().set("Set-Cookie", (String) answer[2]);
            }
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            byte[] body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    /** Status and JSON body for a request. */
    private Object[] answer(Received r) {
        if (outage) {
            return new Object[] {503, new JsonObject()};
        }
        switch (r.host) {
            case "uas-api.example":
                return sdkAccounts(r);
            case "api.spots.example":
            case "appsvc-ingest.example":
                return authorized(r, r.path.endsWith("/park_event") ? r.query.get("token") : bearer(r))
                        || r.path.endsWith("/datastream") ? ok(new JsonObject()) : sdkError(401, 2004, "Not authenticated.");
            case "na-api.mobile.example":
                return ok(new JsonObject());
            case "graph.facebook.com":
                return graphMe(r);
            case "www.melnerio.example":
                return r.path.startsWith("/clock/") ? clock(r)
                        : r.path.equals("/destination") ? destinations(r.query) : new Object[] {404, new JsonObject()};
            case "maps.googleapis.com":
            case "maps.google.com":
                return geocode(r.query);
            case "places.googleapis.com":
                return places(r);
            case "api.stripe.com":
                return r.path.equals("/v1/tokens") ? cardToken(decodeForm(r.body)) : new Object[] {200, new JsonObject()};
            case "api.melnerio.example":
            case "mobi.melnerio.example":
                return r.path.equals("/asset") ? asset(r) : publisherId.equals(r.query.containsKey("pub_id") ? r.query.get("pub_id") : decodeForm(r.body).get("pub_id"))
                        ? app(r) : appError(1005, "Unknown publisher.");
            default:
                return sdkError(404, 404, "No such service: " + r.host + r.path);
        }
    }

    // ---- the SDK's account service: Users, renewToken, signout ----

    private Object[] sdkAccounts(Received r) {
        if (r.path.endsWith("/Users")) {
            String appKey = apps.get(r.query.get("appId"));
            JsonObject account = JsonParser.parseString(r.body).getAsJsonObject();
            JsonArray devices = account.getAsJsonArray("devices");
            String vehicleId = devices == null || devices.size() == 0 ? null
                    : devices.get(0).getAsJsonObject().get("uniqueDeviceId").getAsString();
            if (appKey == null || vehicleId == null
                    || !hex("SHA-1", (r.query.get("appId") + "|" + vehicleId + "|" + appKey).toLowerCase(Locale.US))
                    .equals(r.query.get("hashToken"))) {
                return sdkError(401, 2010, "The application could not be verified.");
            }
            String userId = sdkUsers.computeIfAbsent(vehicleId, v -> UUID.randomUUID().toString());
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("profileName", "Driver");
            user.addProperty("avatarIndex", "0");
            JsonObject result = new JsonObject();
            result.add("user", user);
            result.add("token", sessionJson(newSession(userId, vehicleId)));
            return ok(result);
        }
        if (r.path.endsWith("/renewToken")) {
            Session session = sessions.get(String.valueOf(r.query.get("refreshToken")));
            if (session == null) {
                return sdkError(401, 2011, "The session has ended.");
            }
            session.accessToken = UUID.randomUUID().toString();
            session.expiresAt = System.currentTimeMillis() + accessTokenLifetimeMs;
            return ok(sessionJson(session));
        }
        if (r.path.endsWith("/signout")) {
            Session session = sessionOf(bearer(r));
            if (session == null) {
                return sdkError(401, 2004, "Not authenticated.");
            }
            sessions.remove(session.refreshToken);
            return ok(new com.google.gson.JsonPrimitive(true));
        }
        return sdkError(404, 404, "No such endpoint: " + r.path);
    }

    private Session newSession(String userId, String deviceId) {
        Session session = new Session();
        session.refreshToken = UUID.randomUUID().toString();
        session.accessToken = UUID.randomUUID().toString();
        session.expiresAt = System.currentTimeMillis() + accessTokenLifetimeMs;
        session.userId = userId;
        session.deviceId = deviceId;
        sessions.put(session.refreshToken, session);
        return session;
    }

    private JsonObject sessionJson(Session session) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject accessToken = new JsonObject();
        accessToken.addProperty("token", session.accessToken);
        accessToken.addProperty("expiry", utc.format(new Date(session.expiresAt)));
        JsonObject token = new JsonObject();
        token.addProperty("refreshToken", session.refreshToken);
        token.add("accessToken", accessToken);
        token.addProperty("userId", session.userId);
        token.addProperty("deviceId", session.deviceId);
        return token;
    }

    /** The session whose access token this is, while the token lasts. */
    private Session sessionOf(String accessToken) {
        for (Session session : sessions.values()) {
            if (session.accessToken.equals(accessToken) && session.expiresAt > System.currentTimeMillis()) {
                return session;
            }
        }
        return null;
    }

    private boolean authorized(Received r, String accessToken) {
        return accessToken != null && sessionOf(accessToken) != null;
    }

    private static String bearer(Received r) {
        List<String> values = r.headers.get("Authorization");
        String value = values == null || values.isEmpty() ? null : values.get(0);
        return value != null && value.startsWith("Bearer ") ? value.substring(7) : null;
    }

    private static Object[] ok(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result);
        return new Object[] {200, body};
    }

    private static Object[] sdkError(int httpCode, int statusId, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("httpCode", httpCode);
        error.addProperty("statusId", statusId);
        error.addProperty("userMessage", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Object[] {httpCode, body};
    }

    // ---- the app's server: errors come in the body, as {"Error":{ErrorCode,ErrorDescription}} ----

    private Object[] app(Received r) {
        String[] path = r.path.replaceAll("^/|/$", "").split("/");
        if (path[0].equals("user") && path.length == 1) {
            return "POST".equals(r.method) ? register(decodeForm(r.body)) : user(r);
        }
        if (path[0].equals("user") && path.length == 3 && path[2].equals("reservations")) {
            JsonObject user = appUser(r);
            if (user == null || !user.get("pk").getAsString().equals(path[1])) {
                return appError(1005, "Authentication credentials were not provided.");
            }
            return appOk("Reservations", reservationsOf(path[1], r.query));
        }
        if (path[0].equals("destination") && path.length == 1) {
            return destinations(r.query);
        }
        if (r.path.equals("/admin/pep/lot") && "POST".equals(r.method)) {
            return newLot(decodeForm(r.body));
        }
        if (path[0].equals("lots") && path.length == 1) {
            return lotsIn(r.query);
        }
        if (path[0].equals("blocks") && path.length == 1) {
            return blocksIn(r.query);
        }
        if (path[0].equals("lots") && path.length == 2 && lots.containsKey(path[1])) {
            JsonArray lot = new JsonArray();
            lot.add(lots.get(path[1]));
            return appOk("result", lot);
        }
        if (path[0].equals("issue") && path.length == 1 && "POST".equals(r.method)) {
            return issue(decodeForm(r.body));
        }
        if (path[0].equals("review") && path.length == 1 && "POST".equals(r.method)) {
            return review(decodeForm(r.body));
        }
        if (path[0].equals("product") && path.length == 1) {
            return appOk("Products", products(r.query));
        }
        if (path[0].equals("reservation") && path.length == 1 && "POST".equals(r.method)) {
            return reserve(appUser(r), decodeForm(r.body));
        }
        return appError(2, "No such endpoint: " + r.path);
    }

    /**
     * The website's clock for the user its session cookie names: POST clock/<pk>/in opens an
     * entry (refused with 400 while one is open), POST clock/<pk>/out closes the open one, GET
     * clock/<pk> lists the entries as events (start, stop: UTC without a zone).
     */
    private Object[] clock(Received r) {
        String[] path = r.path.replaceAll("^/|/$", "").split("/");
        String cookie = r.headers.containsKey("Cookie") ? r.headers.get("Cookie").get(0) : "";
        JsonObject user = path.length > 1 ? users.get(path[1]) : null;
        if (path.length < 2 || path.length > 3 || user == null || !cookie.equals("melnerio=" + user.get("token").getAsString())) {
            return new Object[] {403, new JsonObject()};
        }
        String at = decodeForm(r.body).get("timestamp");
        List<JsonObject> entries = clockEntries.computeIfAbsent(path[1], pk -> Collections.synchronizedList(new ArrayList<>()));
        if (path.length == 2) {
            JsonArray events = new JsonArray();
            synchronized (entries) {
                for (JsonObject entry : entries) {
                    JsonObject event = new JsonObject();
                    event.addProperty("clock_id", entry.get("clock_id").getAsString());
                    event.addProperty("start", entry.get("clock_in").getAsString().replace(' ', 'T').replace("UTC", ""));
                    if (entry.has("clock_out")) {
                        event.addProperty("stop", entry.get("clock_out").getAsString().replace(' ', 'T').replace("UTC", ""));
                    }
                    events.add(event);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("events", events);
            return new Object[] {200, answer};
        }
        JsonObject open = null;
        for (JsonObject entry : entries) {
            if (!entry.has("clock_out")) open = entry;
        }
        JsonObject answer = new JsonObject();
        if (path[2].equals("in") && open == null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("clock_id", String.valueOf(900000 + entries.size() + 1));
            entry.addProperty("clock_in", at);
            entries.add(entry);
            answer.add("clock_id", entry.get("clock_id"));
            return new Object[] {200, answer};
        }
        if (path[2].equals("out") && open != null) {
            open.addProperty("clock_out", at);
            answer.add("clock_id", open.get("clock_id"));
            return new Object[] {200, answer};
        }
        return new Object[] {400, answer};
    }

    /** A lot a user adds (POST admin/pep/lot): kept as the lots reply shows a lot, without rates; its id given back as Lot_id. */
    private Object[] newLot(Map<String, String> form) {
        JsonObject lot = new JsonObject();
        String id;
        synchronized (lots) {
            id = String.valueOf(7100 + lots.size());
            lots.put(id, lot);
        }
        lot.addProperty("id", id);
        lot.addProperty("name", form.get("address"));
        lot.addProperty("currency", "$");
        lot.addProperty("type", "Lot");
        lot.addProperty("description", form.get("desc"));
        // the address as "street, city, ST postal, country"; the city and state the app sends win
        String[] parts = form.get("address").split(", ");
        String[] region = parts.length > 2 ? parts[2].split(" ") : new String[0];
        JsonObject address = new JsonObject();
        address.addProperty("street", parts[0]);
        address.addProperty("city", form.get("city") != null ? form.get("city") : parts.length > 1 ? parts[1] : "");
        address.addProperty("state", form.get("state") != null ? form.get("state") : region.length > 0 ? region[0] : null);
        address.addProperty("postal", region.length > 1 ? region[1] : "");
        address.addProperty("country", parts.length > 3 ? parts[3] : "");
        lot.add("navigationAddress", address);
        JsonArray coordinates = new JsonArray();
        coordinates.add(Double.parseDouble(form.get("lng")));
        coordinates.add(Double.parseDouble(form.get("lat")));
        JsonObject point = new JsonObject();
        point.add("coordinates", coordinates);
        lot.add("point", point);
        for (String list : new String[] {"photoThumbs", "photos", "pmtTypes", "hrs", "reviews"}) {
            lot.add(list, new JsonArray());
        }
        lot.addProperty("distance", 0);
        lot.addProperty("spacesTotal", 0);
        lot.addProperty("reviewCount", 0);
        lot.addProperty("reviewScore", 0);
        lot.addProperty("isOpen", true);
        lot.add("rates", new JsonObject());
        JsonObject answer = new JsonObject();
        answer.addProperty("Lot_id", Integer.parseInt(id));
        return new Object[] {200, answer};
    }

    /**
     * A photo of a lot (multipart, with the lot's id as f_id): the lot lists it among its photos; of a
     * street block (its id as pk_meter): the block lists it among its photoThumbs.
     */
    private Object[] asset(Received r) {
        String lotId = formField(r.body, "f_id"), meterId = formField(r.body, "pk_meter");
        JsonObject lot = lotId == null ? null : lots.get(lotId);
        if (lot == null && meterId != null && r.body.contains("name=\"lot_image\"")) {
            for (JsonObject block : blocks) {
                if (block.get("blockID").getAsString().equals(meterId)) {
                    JsonArray thumbs = block.getAsJsonArray("photoThumbs");
                    thumbs.add("https://www.melnerio.example/asset/" + meterId + "/" + (thumbs.size() + 1) + ".jpg");
                    return new Object[] {200, new JsonObject()};
                }
            }
        }
        if (lot == null || !r.body.contains("name=\"lot_image\"")) {
            return new Object[] {400, new JsonObject()};
        }
        JsonArray photos = lot.getAsJsonArray("photos");
        JsonObject photo = new JsonObject();
        photo.addProperty("medium", "https://www.melnerio.example/asset/" + lotId + "/" + (photos.size() + 1) + ".jpg");
        photos.add(photo);
        return new Object[] {200, new JsonObject()};
    }

    /** A multipart body's field, or null. */
    private static String formField(String body, String name) {
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
        return field.find() ? field.group(1) : null;
    }

    /** A collector's update of a lot (f_id) or a meter (pk_meter): kept, and its id given back. */
    private Object[] issue(Map<String, String> form) {
        if (!lots.containsKey(form.getOrDefault("f_id", "")) && !form.containsKey("pk_meter")) {
            return appError(2, "No such lot or meter.");
        }
        JsonObject body = new JsonObject();
        synchronized (issues) {
            issues.add(form);
            body.addProperty("id", String.valueOf(800000 + issues.size()));
        }
        return new Object[] {200, body};
    }

    /** A review of a lot, checked by its chk (the MD5 of the lot's id and the app's salt); the lot's reviews, count and score follow it. */
    private Object[] review(Map<String, String> form) {
        JsonObject lot = lots.get(form.get("pk_lot"));
        if (lot == null || !hex("MD5", form.get("pk_lot") + "REVIEW_CHECK_SALT").equals(form.get("chk"))) {
            return appError(2, "Review refused: unknown lot or bad check.");
        }
        JsonObject review = new JsonObject();
        review.addProperty("name", form.get("first_name") + " " + form.get("last_name"));
        review.addProperty("stars", Integer.parseInt(form.get("stars")));
        review.addProperty("review", form.get("review"));
        review.addProperty("reviewDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(new Date()));
        synchronized (lot) {
            JsonArray reviews = lot.getAsJsonArray("reviews");
            reviews.add(review);
            int stars = 0;
            for (JsonElement each : reviews) {
                stars += each.getAsJsonObject().get("stars").getAsInt();
            }
            lot.addProperty("reviewCount", reviews.size());
            lot.addProperty("reviewScore", Math.round((float) stars / reviews.size()));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        return new Object[] {200, body};
    }

    private static final int[] DURATIONS = {60, 120, 240, 360, 480, 720, 960, 1440};

    /**
     * A lot's products from the asked entry time (UTC): every rate when asked for all durations
     * ("60|120|..."), else the rate of the shortest duration that covers the one asked, as a single
     * price for that many minutes; and the spaces left on the entry's day.
     */
    private JsonArray products(Map<String, String> query) {
        Date entry = utc("yyyy-MM-dd'T'HH:mm'Z'").parse(query.get("entry_dt"), new java.text.ParsePosition(0));
        String day = utc("yyyy-MM-dd").format(entry);
        String duration = query.get("duration");
        JsonArray out = new JsonArray();
        for (JsonObject product : products) {
            if (!product.get("f_id").getAsString().equals(query.get("f_id"))) continue;
            JsonObject shown = product.deepCopy();
            shown.remove("spaces");
            shown.remove("lot_name");
            shown.addProperty("start_time", utc("h:mma").format(entry));
            JsonObject days = new JsonObject();
            days.addProperty(day, spacesLeft(product, day));
            shown.add("days_available", days);
            if (!duration.contains("|")) {
                int minutes = Integer.parseInt(duration);
                int i = 0;
                while (i < DURATIONS.length - 1 && DURATIONS[i] < minutes) i++;
                JsonArray rate = new JsonArray();
                rate.add(product.getAsJsonArray("rates").get(i));
                shown.add("rates", rate);
                shown.addProperty("max_duration", minutes);
            }
            out.add(shown);
        }
        return out;
    }

    private int spacesLeft(JsonObject product, String day) {
        int taken = 0;
        synchronized (reservations) {
            for (JsonObject reservation : reservations) {
                if (reservation.has("pk_reservation_product")
                        && reservation.get("pk_reservation_product").equals(product.get("pk_reservation_product"))
                        && reservation.get("dt_start_time").getAsString().startsWith(day)) {
                    taken++;
                }
            }
        }
        return product.get("spaces").getAsInt() - taken;
    }

    /** A signed-in user reserves a product from the entry time, paid with the card on file or the card token sent. */
    private Object[] reserve(JsonObject user, Map<String, String> form) {
        if (user == null) {
            return appError(1005, "Authentication credentials were not provided.");
        }
        if (!form.containsKey("token") && user.get("str_card_last_four").getAsString().isEmpty()) {
            return appError(2, "No card to pay with: add one first.");
        }
        JsonObject product = null;
        for (JsonObject candidate : products) {
            if (candidate.get("pk_reservation_product").getAsString().equals(form.get("pk_reservation_product"))
                    && candidate.get("f_id").getAsString().equals(form.get("f_id"))) {
                product = candidate;
            }
        }
        String start = form.get("entry_time") + ":00";
        if (product == null || spacesLeft(product, start.substring(0, 10)) <= 0) {
            return appError(2004, "No space is left at this lot for that day.");
        }
        SimpleDateFormat held = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date end = new Date(held.parse(start, new java.text.ParsePosition(0)).getTime()
                + Integer.parseInt(form.get("duration")) * 60000L);
        JsonObject reservation = new JsonObject();
        synchronized (reservations) {
            reservation.addProperty("pk_reservation", String.valueOf(600001 + reservations.size()));
            reservations.add(reservation);
        }
        reservation.addProperty("user", user.get("pk").getAsString());
        reservation.addProperty("pk_lot", form.get("f_id"));
        reservation.add("pk_reservation_product", product.get("pk_reservation_product"));
        reservation.add("fullname", product.get("lot_name"));
        reservation.addProperty("str_reservation_url",
                "https://www.melnerio.example/reservation/" + reservation.get("pk_reservation").getAsString() + "/");
        reservation.addProperty("dt_start_time", start);
        reservation.addProperty("dt_end_time", held.format(end));
        reservation.addProperty("pk_reservation_status", 1);
        JsonArray out = new JsonArray();
        out.add(reservation);
        return appOk("Reservations", out);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** GET user/ gives the caller's own record; PUT user/ changes the fields it is sent and gives it back. */
    private Object[] user(Received r) {
        JsonObject user = appUser(r);
        if (user == null) {
            return appError(1005, "Unable to log in with provided credentials.");
        }
        if ("PUT".equals(r.method)) {
            for (Map.Entry<String, String> field : decodeForm(r.body).entrySet()) {
                switch (field.getKey()) {
                    case "first_name":
                    case "last_name":
                    case "phone":
                    case "str_vehicle_name":
                        user.addProperty(field.getKey(), field.getValue());
                        break;
                    case "str_postal_code1":
                        user.addProperty("postal_code", field.getValue());
                        break;
                    case "token":
                        JsonObject card = cards.get(field.getValue());
                        if (card == null) {
                            return appError(2, "No such card token.");
                        }
                        user.add("str_card_last_four", card.get("last4"));
                        user.add("str_card_type", card.get("brand"));
                        break;
                    default:
                        return appError(2, "Field not editable: " + field.getKey());
                }
            }
            user.addProperty("dt_modified_date", localTime(new Date()));
        }
        Object[] answer = appOk("Users", users(user));
        // the website's session, which its clock takes, comes with a log-in by e-mail and password
        return "GET".equals(r.method) ? new Object[] {answer[0], answer[1], "melnerio=" + user.get("token").getAsString() + "; Path=/"} : answer;
    }

    private Object[] register(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        for (JsonObject other : users.values()) {
            if (other.get("email").getAsString().equalsIgnoreCase(email)) {
                return appError(1004, "A user with that e-mail already exists.");
            }
        }
        JsonObject user = new JsonObject();
        synchronized (users) {
            user.addProperty("pk", String.valueOf(100 + users.size() + 1));
            users.put(user.get("pk").getAsString(), user);
        }
        for (String field : new String[] {"email", "password", "first_name", "last_name", "phone"}) {
            user.addProperty(field, form.getOrDefault(field, ""));
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("last_login", localTime(new Date()));
        user.addProperty("dt_modified_date", localTime(new Date()));
        user.addProperty("email_confirmed", false);
        user.addProperty("is_active", true);
        return appOk("Users", users(user));
    }

    /** Basic e-mail:password (or e-mail:Facebook token), or Token <token>; null for anyone else. */
    private JsonObject appUser(Received r) {
        List<String> values = r.headers.get("Authorization");
        String value = values == null || values.isEmpty() ? "" : values.get(0);
        if (value.startsWith("Basic ")) {
            String[] pair = new String(java.util.Base64.getDecoder().decode(value.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            for (JsonObject user : users.values()) {
                if (pair.length == 2 && user.get("email").getAsString().equalsIgnoreCase(pair[0])
                        && (pair[1].equals(user.get("password").getAsString())
                        || user.has("facebook_token") && pair[1].equals(user.get("facebook_token").getAsString()))) {
                    return user;
                }
            }
        } else if (value.startsWith("Token ")) {
            for (JsonObject user : users.values()) {
                if (value.substring(6).equals(user.get("token").getAsString())) return user;
            }
        }
        return null;
    }

    /** A user's reservations, filtered by start_date, end_date and name (the reservation's number) when given. */
    private JsonArray reservationsOf(String pk, Map<String, String> query) {
        JsonArray out = new JsonArray();
        SimpleDateFormat asked = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat held = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        synchronized (reservations) {
            for (JsonObject reservation : reservations) {
                try {
                    Date start = held.parse(reservation.get("dt_start_time").getAsString());
                    if (reservation.get("user").getAsString().equals(pk)
                            && (query.get("start_date") == null || !start.before(asked.parse(query.get("start_date"))))
                            && (query.get("end_date") == null || !start.after(asked.parse(query.get("end_date"))))
                            && (query.get("name") == null || query.get("name").equals(reservation.get("pk_reservation").getAsString()))) {
                        out.add(reservation);
                    }
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return out;
    }

    /** The record as the app reads it: without the password and Facebook token. */
    private static JsonArray users(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        shown.remove("facebook_token");
        JsonArray out = new JsonArray();
        out.add(shown);
        return out;
    }

    private static String localTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    /** The request's box (south|west|north|east) as numbers, or null when its chk is not the box's checksum. */
    private double[] box(Map<String, String> query) {
        String box = query.get("box");
        if (box == null || !hex("MD5", box + requestSalt).equals(query.get("chk"))) {
            return null;
        }
        String[] edges = box.split("\\|");
        return new double[] {Double.parseDouble(edges[0]), Double.parseDouble(edges[1]),
                Double.parseDouble(edges[2]), Double.parseDouble(edges[3])};
    }

    /**
     * The lots inside the box (south|west|north|east), each with its rate for the duration and vehicle
     * type asked, and the notifications whose box (west|south|east|north) meets it.
     */
    private Object[] lotsIn(Map<String, String> query) {
        double[] box = box(query);
        if (box == null) {
            return appError(1008, "Invalid checksum.");
        }
        double south = box[0], west = box[1], north = box[2], east = box[3];
        String type = query.getOrDefault("rate_request", "B");
        int limit = Integer.parseInt(query.getOrDefault("limit", "300"));
        JsonArray found = new JsonArray();
        for (JsonObject lot : lots.values()) {
            JsonArray point = lot.getAsJsonObject("point").getAsJsonArray("coordinates");
            double lng = point.get(0).getAsDouble(), lat = point.get(1).getAsDouble();
            if (lat < south || lat > north || lng < west || lng > east || found.size() == limit) {
                continue;
            }
            JsonObject shown = lot.deepCopy();
            JsonObject rates = (JsonObject) shown.remove("rates");
            JsonObject rate = new JsonObject();
            rate.addProperty("rateType", type);
            rate.addProperty("rateCost", cost(rates, type, Integer.parseInt(query.getOrDefault("duration", "60"))));
            JsonArray calculated = new JsonArray();
            calculated.add(rate);
            shown.add("calculatedRates", calculated);
            found.add(shown);
        }
        JsonArray notes = new JsonArray();
        for (JsonObject note : notifications) {
            String[] edges = note.get("bbox").getAsString().split("\\|");
            if (Double.parseDouble(edges[0]) <= east && Double.parseDouble(edges[2]) >= west
                    && Double.parseDouble(edges[1]) <= north && Double.parseDouble(edges[3]) >= south) {
                notes.add(note);
            }
        }
        Object[] answer = appOk("result", found);
        ((JsonObject) answer[1]).add("Notifications", notes);
        ((JsonObject) answer[1]).addProperty("NotificationCount", notes.size());
        return answer;
    }

    /**
     * The street blocks with a point inside the box, flagged with one of i_flag's flags when it is sent, with the fields
     * outputfields asks, and each segment priced at its hourly rate for each started hour of the duration.
     */
    private Object[] blocksIn(Map<String, String> query) {
        double[] box = box(query);
        if (box == null) {
            return appError(1008, "Invalid checksum.");
        }
        double south = box[0], west = box[1], north = box[2], east = box[3];
        List<String> fields = Arrays.asList(query.getOrDefault("outputfields", "").split(","));
        List<String> flags = query.containsKey("i_flag") ? Arrays.asList(query.get("i_flag").split(",")) : null;
        int hours = (int) Math.ceil(Integer.parseInt(query.getOrDefault("duration", "60")) / 60.0);
        JsonArray found = new JsonArray();
        for (JsonObject block : blocks) {
            boolean inside = false;
            for (double[] point : decodePolyline(block.get("polyline").getAsString())) {
                inside |= point[0] >= south && point[0] <= north && point[1] >= west && point[1] <= east;
            }
            boolean flagged = flags == null;
            for (JsonElement flag : block.getAsJsonArray("flags")) {
                flagged = flagged || flags.contains(flag.getAsString());
            }
            if (!inside || !flagged) {
                continue;
            }
            JsonObject shown = new JsonObject();
            for (String field : fields) {
                if (block.has(field)) {
                    shown.add(field, block.get(field).deepCopy());
                }
            }
            if (shown.has("segments")) {
                for (JsonElement segment : shown.getAsJsonArray("segments")) {
                    JsonObject rate = new JsonObject();
                    rate.addProperty("rate_cost", hours * segment.getAsJsonObject().remove("hourly").getAsDouble());
                    rate.addProperty("rate_type", query.getOrDefault("rate_request", "B"));
                    JsonArray calculated = new JsonArray();
                    calculated.add(rate);
                    segment.getAsJsonObject().add("calculatedRates", calculated);
                }
            }
            found.add(shown);
        }
        return appOk("result", found);
    }

    /** The Places service's v1 API: autocomplete (the places whose name or address holds the input) and a place's details. */
    private Object[] places(Received r) {
        if (r.path.equals("/v1/places:autocomplete")) {
            JsonArray suggestions = new JsonArray();
            for (JsonObject place : matchingPlaces(JsonParser.parseString(r.body).getAsJsonObject().get("input").getAsString())) {
                JsonObject prediction = new JsonObject();
                prediction.add("placeId", place.get("id"));
                prediction.add("text", text(place.get("name").getAsString() + ", " + place.get("address").getAsString()));
                JsonObject format = new JsonObject();
                format.add("mainText", text(place.get("name").getAsString()));
                format.add("secondaryText", text(place.get("address").getAsString()));
                prediction.add("structuredFormat", format);
                JsonObject suggestion = new JsonObject();
                suggestion.add("placePrediction", prediction);
                suggestions.add(suggestion);
            }
            JsonObject answer = new JsonObject();
            answer.add("suggestions", suggestions);
            return new Object[] {200, answer};
        }
        for (JsonObject place : places) {
            if (r.path.equals("/v1/places/" + place.get("id").getAsString())) {
                JsonObject location = new JsonObject();
                location.add("latitude", place.get("lat"));
                location.add("longitude", place.get("lng"));
                JsonObject details = new JsonObject();
                details.add("id", place.get("id"));
                details.add("displayName", text(place.get("name").getAsString()));
                details.add("formattedAddress", place.get("address"));
                details.add("location", location);
                return new Object[] {200, details};
            }
        }
        return new Object[] {404, new JsonObject()};
    }

    private static JsonObject text(String text) {
        JsonObject localized = new JsonObject();
        localized.addProperty("text", text);
        return localized;
    }

    /** The places whose name or address holds the words asked, in any case. */
    private List<JsonObject> matchingPlaces(String asked) {
        String words = asked.trim().toLowerCase(Locale.US);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            if (!words.isEmpty() && (place.get("name").getAsString().toLowerCase(Locale.US).contains(words)
                    || place.get("address").getAsString().toLowerCase(Locale.US).contains(words))) {
                found.add(place);
            }
        }
        return found;
    }

    /** The geocoding service: the place nearest to latlng, or the places whose name or address holds the address asked. */
    private Object[] geocode(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        if (query.containsKey("latlng")) {
            String[] at = query.get("latlng").split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            double nearest = Double.MAX_VALUE;
            for (JsonObject place : places) {
                double away = Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lng").getAsDouble() - lng);
                if (away < nearest) {
                    nearest = away;
                    found = Collections.singletonList(place);
                }
            }
        } else {
            found = matchingPlaces(query.getOrDefault("address", ""));
        }
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            JsonObject location = new JsonObject();
            location.add("lat", place.get("lat"));
            location.add("lng", place.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("formatted_address", place.get("address"));
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return new Object[] {200, answer};
    }

    /**
     * The destinations inside the box asked (bbox west|south|east|north), or within pt's reach
     * (longitude|latitude|metres), of the categories asked if any, nearest the middle first, at most max;
     * asked for lot_count with a box, the nearest that many to the box's middle, however far.
     */
    private Object[] destinations(Map<String, String> query) {
        boolean inBox = query.containsKey("bbox"), nearest = inBox && query.containsKey("lot_count");
        String[] given = (inBox ? query.get("bbox") : query.get("pt")).split("\\|");
        double[] at = new double[given.length];
        for (int i = 0; i < given.length; i++) {
            at[i] = Double.parseDouble(given[i]);
        }
        double middleLng = inBox ? (at[0] + at[2]) / 2 : at[0], middleLat = inBox ? (at[1] + at[3]) / 2 : at[1];
        List<String> categories = query.containsKey("categories") ? Arrays.asList(query.get("categories").split("[,|]")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject destination : destinations) {
            JsonArray point = destination.getAsJsonArray("point");
            double lng = point.get(0).getAsDouble(), lat = point.get(1).getAsDouble();
            double away = 6371000 * Math.hypot(Math.toRadians(lat - middleLat),
                    Math.toRadians(lng - middleLng) * Math.cos(Math.toRadians(middleLat)));
            boolean inside = nearest || (inBox ? lat >= at[1] && lat <= at[3] && lng >= at[0] && lng <= at[2] : away <= at[2]);
            if (inside && (categories == null || categories.contains(destination.get("category").getAsString()))) {
                JsonObject shown = destination.deepCopy();
                shown.add("display_name", destination.get("name"));
                shown.addProperty("distance", away);
                found.add(shown);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray nearestFirst = new JsonArray();
        for (JsonObject destination : found.subList(0, Math.min(found.size(), Integer.parseInt(query.getOrDefault("max", query.getOrDefault("lot_count", "20")))))) {
            nearestFirst.add(destination);
        }
        JsonObject body = new JsonObject();
        body.add("Destinations", nearestFirst);
        body.addProperty("DestinationCount", nearestFirst.size());
        return new Object[] {200, body};
    }

    /** Google's encoded polyline format: each point's latitude and longitude in 1e-5 degrees, as zig-zag deltas in 5-bit groups. */
    static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int at = 0, lat = 0, lng = 0;
        while (at < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, value = 0, chunk;
                do {
                    chunk = encoded.charAt(at++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                deltas[k] = (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            points.add(new double[] {lat / 1e5, lng / 1e5});
        }
        return points;
    }

    /** A lot's price: the monthly rate (L), else the hourly rate of the vehicle type for each started hour, at most the daily rate a day. */
    static double cost(JsonObject rates, String type, int minutes) {
        if (rates == null || !rates.has(type)) {
            return 0;
        }
        if (type.equals("L")) {
            return rates.get("L").getAsDouble();
        }
        double daily = rates.get("daily").getAsDouble();
        return minutes / 1440 * daily + Math.min(Math.ceil(minutes % 1440 / 60.0) * rates.get(type).getAsDouble(), daily);
    }

    private static Object[] appOk(String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        return new Object[] {200, body};
    }

    private static Object[] appError(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("ErrorDescription", description);
        JsonObject body = new JsonObject();
        body.add("Error", error);
        return new Object[] {200, body};
    }

    // ---- the card processor: a token for a card ----

    private Object[] cardToken(Map<String, String> form) {
        String number = form.getOrDefault("card[number]", "");
        JsonObject card = new JsonObject();
        card.addProperty("id", "card_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
        card.addProperty("object", "card");
        card.addProperty("brand", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Unknown");
        card.addProperty("last4", number.substring(Math.max(0, number.length() - 4)));
        card.addProperty("exp_month", Integer.parseInt(form.getOrDefault("card[exp_month]", "0")));
        card.addProperty("exp_year", Integer.parseInt(form.getOrDefault("card[exp_year]", "0")));
        card.addProperty("funding", "credit");
        JsonObject token = new JsonObject();
        token.addProperty("id", "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        token.addProperty("object", "token");
        token.add("card", card);
        token.addProperty("created", System.currentTimeMillis() / 1000);
        token.addProperty("livemode", false);
        token.addProperty("type", "card");
        token.addProperty("used", false);
        cards.put(token.get("id").getAsString(), card);
        return new Object[] {200, token};
    }

    // ---- Facebook's Graph API: who a Facebook token belongs to ----

    private Object[] graphMe(Received r) {
        for (JsonObject user : users.values()) {
            if (r.path.endsWith("/me") && user.has("facebook_token")
                    && user.get("facebook_token").getAsString().equals(r.query.get("access_token"))) {
                JsonObject me = new JsonObject();
                me.addProperty("id", "fb-" + user.get("pk").getAsString());
                me.addProperty("name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
                me.addProperty("email", user.get("email").getAsString());
                return new Object[] {200, me};
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("message", "Invalid OAuth access token.");
        error.addProperty("type", "OAuthException");
        error.addProperty("code", 190);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Object[] {400, body};
    }

    // ---- helpers ----

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

// Stands in for the servers the app reaches over the network: Stalker middleware portals (StalkerPortal), the key-code
// provisioning panel that the Go library behind jalriren.ApiClient asks (/panel/...), which is also the com.obvidor
// launcher's panel (/panel/ itself: the stream page set in its backend) and the host of those pages (/sport/...), an
// Xtream Codes panel (XtreamServer: /player_api.php, /xmltv.php, /live/, /movie/, /series/, /timeshift/), and the media
// servers that the portal's links point at (/media/...: a blank MPEG-TS placeholder stream, a movie's as long as the
// movie, a series episode's as long as the series' time). Every answer is computed from data/catalogue.json
// (stubs/data) and the request. It listens on 127.0.0.1 twice, on free ports: url() is a portal that answers at
// /portal.php and /stalker_portal/server/load.php, and also hosts the panel and the media; htmlUrl() is a portal that
// answers only at /stalker_portal/server/load.php (its /portal.php handshake fails), for the app's HTML path.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final byte[] TS = blankTransportStream(32);

    // an account per MAC (normalised: upper case, no separators), as the provider's billing knows them
    static final class Account {
        final String mac;
        final LocalDate expires;
        volatile String message;

        Account(String mac, LocalDate expires, String message) {
            this.mac = mac;
            this.expires = expires;
            this.message = message;
        }
    }

    final JsonObject catalogue;
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public volatile String appVersion;
    public volatile String sportPage; // the stream page the com.obvidor panel hands out (a key of sport_pages), or none
    public final List<String> requests = new CopyOnWriteArrayList<>(); // the access log: each request's path and decoded query, in order
    private final StalkerPortal portal = new StalkerPortal(this);
    private final XtreamServer xtream = new XtreamServer(this);
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server, htmlServer;

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    // By hand: java -cp <test classpath> standin.StandInServer [MAC...] serves until killed; each MAC is activated.
    public static void main(String[] macs) throws Exception {
        StandInServer s = start();
        for (String mac : macs) s.activate(mac);
        System.out.println("portal " + s.url() + "/c/  html-only portal " + s.htmlUrl() + "/stalker_portal/c/  panel " + s.panelUrl() + "  XC " + s.url());
        Thread.currentThread().join();
    }

    private StandInServer() throws IOException {
        catalogue = new JsonParser().parse(new InputStreamReader(StandInServer.class.getResourceAsStream("/data/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        appVersion = catalogue.get("app_version").getAsString();
        sportPage = catalogue.get("sport_page").getAsString();
        for (JsonObject a : list("accounts"))
            activate(a.get("mac").getAsString(), LocalDate.parse(a.get("expires").getAsString()), a.has("message") ? a.get("message").getAsString() : null);
        server = listen(false);
        htmlServer = listen(true);
    }

    private HttpServer listen(boolean htmlOnly) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            try {
                route(ex, htmlOnly);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e));
            } finally {
                ex.close();
            }
        });
        s.setExecutor(executor);
        s.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // a portal that only answers at /stalker_portal/server/load.php
    public String htmlUrl() {
        return "http://127.0.0.1:" + htmlServer.getAddress().getPort();
    }

    // what com.PanelUrl._panelUrl must be for the key-code panel and the version check to reach this server
    public String panelUrl() {
        return url() + "/panel/";
    }

    // the portal URL as a provider hands it out (the panel's answer for that portal name), or null
    public String portalUrl(String name) {
        for (JsonObject p : list("portals"))
            if (p.get("name").getAsString().equals(name))
                return p.get("html").getAsBoolean() ? htmlUrl() + "/stalker_portal/c/" : url() + "/c/";
        return null;
    }

    // as a provider activates a box: the MAC gets an account for a year
    public void activate(String mac) {
        activate(mac, LocalDate.now().plusYears(1), null);
    }

    public void activate(String mac, LocalDate expires, String message) {
        accounts.put(norm(mac), new Account(mac, expires, message));
    }

    // as the provider sends a message to a box (shown through watchdog get_events)
    public void sendMessage(String mac, String message) {
        Account a = accounts.get(norm(mac));
        if (a != null) a.message = message;
    }

    // the message the box has not confirmed yet, or null
    public String message(String mac) {
        return accounts.get(norm(mac)).message;
    }

    public void stop() {
        server.stop(0);
        htmlServer.stop(0);
        executor.shutdownNow();
    }

    private void route(HttpExchange ex, boolean htmlOnly) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(dec(ex.getRequestURI().toString()));
        JsonObject movie = path.matches("/media/vod/\\d+\\.ts") ? find("movies", path.replaceAll("\\D", ""))
                : path.matches("/media/series/\\d+_\\d+_\\d+\\.ts") ? find("series", path.replaceAll("\\D*(\\d+)_.*", "$1")) : null;
        if (movie != null && movie.has("file") && !movie.get("file").getAsBoolean()) // the storage lacks this movie's file
            send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
        else if (movie != null) // a movie's stream lasts as long as the movie, an episode's as long as its series' time
            send(ex, 200, "video/mp2t", blankTransportStream(32, movie.get("time").getAsLong()));
        else if (path.startsWith("/media/live/")) // a live channel plays on (ten minutes here) rather than ending at once
            send(ex, 200, "video/mp2t", blankTransportStream(32, 600));
        else if (path.startsWith("/media/"))
            send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp2t", TS);
        else if (path.equals("/stalker_portal/server/load.php") || (!htmlOnly && path.equals("/portal.php")))
            portal.handle(ex, query(ex), path.startsWith("/stalker_portal"));
        else if (!htmlOnly && path.startsWith("/sport/"))
            sportPage(ex, path.substring("/sport/".length()).replace(".html", ""));
        else if (path.equals("/portal.php"))
            send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
        else if (!htmlOnly && path.startsWith("/panel/"))
            panel(ex, path.substring("/panel/".length()), query(ex));
        else if (!htmlOnly && XtreamServer.serves(path))
            xtream.handle(ex, path);
        else
            send(ex, 200, "text/html", "<html><body>Stand-in portal</body></html>");
    }

    // key-code panel: version, and the portal assigned to (mac, code)
    private void panel(HttpExchange ex, String what, Map<String, String> q) throws IOException {
        if (what.isEmpty()) { // the com.obvidor launcher's lookup
            String page = sportPage;
            if (page != null && catalogue.getAsJsonObject("sport_pages").has(page))
                json(ex, 200, map("status", "success", "url", url() + "/sport/" + page + ".html"));
            else
                json(ex, 200, map("status", "error", "message", "No stream page in the backend"));
            return;
        }
        if (what.equals("version")) {
            json(ex, 200, map("version", appVersion, "url", url() + "/media/update.apk"));
            return;
        }
        String mac = q.get("mac"), code = q.get("code");
        JsonObject codes = catalogue.getAsJsonObject("key_codes");
        if (!what.equals("portal") || mac == null || code == null)
            json(ex, 400, map("status", "error", "message", "mac and code are required"));
        else if (!accounts.containsKey(norm(mac)))
            json(ex, 403, map("status", "error", "message", "This device is not activated"));
        else if (!codes.has(code.trim()) || portalUrl(codes.get(code.trim()).getAsString()) == null)
            json(ex, 404, map("status", "error", "message", "Wrong key code"));
        else {
            String name = codes.get(code.trim()).getAsString();
            json(ex, 200, map("status", "success", "portal_url", map("name", name, "url", portalUrl(name))));
        }
    }

    // a stream page of the com.obvidor launcher: its title from the catalogue
    private void sportPage(HttpExchange ex, String page) throws IOException {
        JsonObject pages = catalogue.getAsJsonObject("sport_pages");
        if (pages.has(page)) {
            String title = pages.get(page).getAsString();
            send(ex, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        } else
            send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
    }

    List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    // the entry of a catalogue list with this id, or null
    JsonObject find(String key, String id) {
        for (JsonObject o : list(key)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    static String norm(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    // a catalogue field as text, "" when absent
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // query parameters; a repeated key keeps its last value, as PHP does
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                else if (!kv.isEmpty()) q.put(dec(kv), "");
            }
        return q;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    // A program association table, a program map table for program 1 with no streams, then null packets: 188-byte
    // packets with sync byte 0x47, a valid but blank transport stream.
    static byte[] blankTransportStream(int packets) {
        return blankTransportStream(packets, 0);
    }

    // The same with a duration: the program clock (PCR, on PID 0x100) runs from 0 to the given seconds.
    static byte[] blankTransportStream(int packets, long seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tsPacket(0x0000, new int[]{0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00}), 0, 188);
        out.write(tsPacket(0x1000, new int[]{0x02, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, seconds > 0 ? 0xE1 : 0xFF, seconds > 0 ? 0x00 : 0xFF, 0xF0, 0x00}), 0, 188);
        for (int i = 2; i < packets; i++)
            out.write(seconds > 0 && (i == 2 || i == packets - 1) ? pcrPacket(i == 2 ? 0 : seconds * 90000) : tsPacket(0x1FFF, null), 0, 188);
        return out.toByteArray();
    }

    // an adaptation-field-only packet on PID 0x100 carrying a PCR base (90 kHz)
    private static byte[] pcrPacket(long base) {
        byte[] p = tsPacket(0x1FFF, null);
        int[] head = {0x47, 0x01, 0x00, 0x20, 183, 0x10, (int) (base >> 25), (int) (base >> 17), (int) (base >> 9), (int) (base >> 1), (int) ((base & 1) << 7) | 0x7E, 0x00};
        for (int i = 0; i < head.length; i++) p[i] = (byte) head[i];
        return p;
    }

    static byte[] tsPacket(int pid, int[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) ((section != null ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = 0x10;
        if (section != null) {
            p[4] = 0; // pointer field
            for (int i = 0; i < section.length; i++) p[5 + i] = (byte) section[i];
            long crc = crc32Mpeg(p, 5, section.length);
            for (int i = 0; i < 4; i++) p[5 + section.length + i] = (byte) (crc >> (24 - 8 * i));
        }
        return p;
    }

    private static long crc32Mpeg(byte[] b, int off, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc & 0xFFFFFFFFL;
    }
}

// Stands in for an Xtream Codes (XC) panel as IPTV players call it: /player_api.php (no action = the login answering
// user_info and server_info; get_*_categories, get_live_streams, get_vod_streams, get_series, get_simple_data_table by
// action), /xmltv.php (the XMLTV guide, the account sent as a multipart or urlencoded form or in the query), and the
// streams /live/<user>/<pass>/<stream_id>.ts (a blank MPEG-TS placeholder naming a video stream, sent on and on as
// live) and /timeshift/<user>/<pass>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream_id>.ts (the placeholder once). Accounts are
// the catalogue's "xc_accounts": a wrong password gets {"user_info":{"auth":0}} as a panel answers, an account past its
// expiry is "Expired", and only an Active account is served anything else. The live line-up is the catalogue's genres
// and channels plus "xc_channels" (served only here); VOD and series are its movies and series. The guide is one
// programme an hour from the channel's genre shows, in the catalogue's time zone.
// VOD and series: get_vod_info and get_series_info (the seasons of a catalogue series, each season's episodes with the id
// series id * 10000 + season * 100 + episode), and the files /movie/<user>/<pass>/<stream_id>.<ext> and
// /series/<user>/<pass>/<episode id>.<ext> (a blank MPEG-TS file as long as the catalogue's "time" of the movie or series).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.map;
import static standin.StandInServer.str;

class XtreamServer {
    private static final Pattern LIVE = Pattern.compile("/live/([^/]+)/([^/]+)/(\\d+)\\.(ts|m3u8)");
    private static final Pattern TIMESHIFT = Pattern.compile("/timeshift/([^/]+)/([^/]+)/(\\d+)/(\\d{4}-\\d{2}-\\d{2}:\\d{2}-\\d{2})/(\\d+)\\.ts");
    private static final int ARCHIVE_DAYS = 7;
    private static final Pattern VOD_FILE = Pattern.compile("/(movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)");
    private final StandInServer s;

    XtreamServer(StandInServer s) {
        this.s = s;
    }

    static boolean serves(String path) {
        return path.equals("/player_api.php") || path.equals("/xmltv.php") || path.startsWith("/live/") || path.startsWith("/timeshift/")
                || VOD_FILE.matcher(path).matches();
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        if (path.equals("/xmltv.php")) {
            form(ex, q);
            JsonObject account = account(q.get("username"), q.get("password"));
            if (account == null || !status(account).equals("Active")) StandInServer.send(ex, 401, "text/plain", "Access denied");
            else StandInServer.send(ex, 200, "application/xml; charset=utf-8", xmltv());
        } else if (path.equals("/player_api.php")) {
            JsonObject account = account(q.get("username"), q.get("password"));
            String action = q.getOrDefault("action", "");
            if (account == null || !action.isEmpty() && !status(account).equals("Active"))
                StandInServer.json(ex, 200, map("user_info", map("auth", 0)));
            else if (action.isEmpty())
                StandInServer.json(ex, 200, login(account, ex));
            else {
                Object answer = answer(action, q);
                if (answer == null) StandInServer.json(ex, 200, new ArrayList<>()); // a panel answers an unknown action with []
                else StandInServer.json(ex, 200, answer);
            }
        } else if (VOD_FILE.matcher(path).matches()) {
            vodFile(ex, VOD_FILE.matcher(path));
        } else {
            Matcher live = LIVE.matcher(path), shift = TIMESHIFT.matcher(path);
            boolean isLive = live.matches(), isShift = !isLive && shift.matches();
            Matcher m = isLive ? live : shift;
            JsonObject account = isLive || isShift ? account(m.group(1), m.group(2)) : null;
            JsonObject channel = account == null ? null : channel(m.group(isLive ? 3 : 5));
            if (account == null || !status(account).equals("Active"))
                StandInServer.send(ex, 403, "text/plain", "Forbidden");
            else if (channel == null || isShift && !archived(channel, shift.group(4), Long.parseLong(shift.group(3))))
                StandInServer.send(ex, 404, "text/plain", "Not found");
            else if (isShift || ex.getRequestMethod().equals("HEAD"))
                StandInServer.send(ex, 200, "video/mp2t", StandInServer.TS);
            else
                live(ex);
        }
    }

    // a live channel does not end: its program map names an H.264 video stream (PID 0x100) whose pictures are not
    // rebuilt, then null packets, again every 200 ms until the player hangs up (or ten minutes pass)
    private static void live(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, 0);
        byte[] live = StandInServer.TS.clone();
        System.arraycopy(StandInServer.tsPacket(0x1000, new int[]{0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
                0x1B, 0xE1, 0x00, 0xF0, 0x00}), 0, live, 188, 188);
        try (OutputStream out = ex.getResponseBody()) {
            for (long end = System.currentTimeMillis() + 600000; System.currentTimeMillis() < end; Thread.sleep(200)) {
                out.write(live);
                out.flush();
            }
        } catch (IOException | InterruptedException hungUp) {
            // the player stopped reading, or the server stops
        }
    }

    private Object answer(String action, Map<String, String> q) {
        String category = q.getOrDefault("category_id", "");
        List<Object> out = new ArrayList<>();
        switch (action) {
            case "get_live_categories":
                for (JsonObject g : s.list("genres")) out.add(category(g));
                return out;
            case "get_vod_categories":
                for (JsonObject c : s.list("vod_categories")) out.add(category(c));
                return out;
            case "get_series_categories":
                for (JsonObject c : s.list("series_categories")) out.add(category(c));
                return out;
            case "get_live_streams":
                for (JsonObject c : channels())
                    if (category.isEmpty() || category.equals(str(c, "tv_genre_id")))
                        out.add(map("num", Integer.parseInt(str(c, "number")), "name", str(c, "name"), "stream_type", "live",
                                "stream_id", Integer.parseInt(str(c, "id")), "stream_icon", "", "epg_channel_id", str(c, "xmltv_id"),
                                "added", "1704067200", "category_id", str(c, "tv_genre_id"), "custom_sid", "", "tv_archive", c.get("archive").getAsInt(),
                                "direct_source", "", "tv_archive_duration", c.get("archive").getAsInt() == 1 ? ARCHIVE_DAYS : 0));
                return out;
            case "get_vod_streams":
                int n = 0;
                for (JsonObject v : s.list("movies"))
                    if (category.isEmpty() || category.equals(str(v, "category_id")))
                        out.add(map("num", ++n, "name", str(v, "name"), "stream_type", "movie", "stream_id", Integer.parseInt(str(v, "id")),
                                "stream_icon", "", "rating", str(v, "rating_imdb"), "rating_5based", Double.parseDouble(str(v, "rating_imdb")) / 2,
                                "added", epoch(str(v, "added")), "category_id", str(v, "category_id"), "container_extension", "mp4",
                                "custom_sid", "", "direct_source", ""));
                return out;
            case "get_series":
                int k = 0;
                for (JsonObject v : s.list("series"))
                    if (category.isEmpty() || category.equals(str(v, "category_id")))
                        out.add(map("num", ++k, "name", str(v, "name"), "series_id", Integer.parseInt(str(v, "id")), "cover", "",
                                "plot", str(v, "description"), "cast", str(v, "actors"), "director", str(v, "director"), "genre", str(v, "genre"),
                                "releaseDate", str(v, "year") + "-01-01", "last_modified", epoch(str(v, "added")), "rating", str(v, "rating_imdb"),
                                "rating_5based", Double.parseDouble(str(v, "rating_imdb")) / 2, "backdrop_path", new ArrayList<>(),
                                "youtube_trailer", str(v, "trailer"), "episode_run_time", String.valueOf(Integer.parseInt(str(v, "time")) / 60),
                                "category_id", str(v, "category_id")));
                return out;
            case "get_simple_data_table": case "get_short_epg":
                JsonObject c = channel(q.getOrDefault("stream_id", ""));
                if (c != null && !str(c, "xmltv_id").isEmpty()) {
                    LocalDate today = LocalDate.now(zone());
                    long from = today.minusDays(2).atStartOfDay(zone()).toEpochSecond() / 3600, to = today.plusDays(2).atStartOfDay(zone()).toEpochSecond() / 3600;
                    for (long h = from; h < to; h++) out.add(listing(c, h));
                }
                return map("epg_listings", out);
            case "get_vod_info":
                return vodInfo(q.getOrDefault("vod_id", ""));
            case "get_series_info":
                return seriesInfo(q.getOrDefault("series_id", ""));
            default:
                return null;
        }
    }

    // a movie's details as get_vod_info answers them; an unknown id gets the panel's empty answer
    private Object vodInfo(String vodId) {
        JsonObject v = s.find("movies", vodId);
        if (v == null) return map("info", new ArrayList<>(), "movie_data", new ArrayList<>());
        int secs = Integer.parseInt(str(v, "time"));
        return map("info", map("tmdb_id", "", "name", str(v, "name"), "o_name", str(v, "name"), "cover_big", "", "movie_image", "",
                        "releasedate", str(v, "year") + "-01-01", "youtube_trailer", str(v, "trailer"), "director", str(v, "director"),
                        "actors", str(v, "actors"), "cast", str(v, "actors"), "description", str(v, "description"), "plot", str(v, "description"),
                        "age", str(v, "age"), "genre", str(v, "genre"), "duration_secs", secs,
                        "duration", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60), "rating", str(v, "rating_imdb")),
                "movie_data", map("stream_id", Integer.parseInt(str(v, "id")), "name", str(v, "name"), "added", epoch(str(v, "added")),
                        "category_id", str(v, "category_id"), "container_extension", "mp4", "custom_sid", "", "direct_source", ""));
    }

    // a series' seasons and their episodes as get_series_info answers them
    private Object seriesInfo(String seriesId) {
        JsonObject v = s.find("series", seriesId);
        if (v == null) return map("seasons", new ArrayList<>(), "info", new ArrayList<>(), "episodes", new ArrayList<>());
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> episodes = map();
        int season = 0, secs = Integer.parseInt(str(v, "time"));
        for (JsonElement count : v.getAsJsonArray("seasons")) {
            season++;
            seasons.add(map("air_date", str(v, "year") + "-01-01", "episode_count", count.getAsInt(), "id", season, "name", "Season " + season,
                    "overview", "", "season_number", season, "cover", "", "cover_big", ""));
            List<Object> list = new ArrayList<>();
            for (int e = 1; e <= count.getAsInt(); e++)
                list.add(map("id", String.valueOf(Integer.parseInt(seriesId) * 10000 + season * 100 + e), "episode_num", e,
                        "title", String.format("%s - S%02dE%02d", str(v, "name"), season, e), "container_extension", "mp4",
                        "info", map("movie_image", "", "plot", "Episode " + e + " of season " + season + " of " + str(v, "name") + ".",
                                "duration_secs", secs, "duration", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)),
                        "custom_sid", "", "added", epoch(str(v, "added")), "season", season, "direct_source", ""));
            episodes.put(String.valueOf(season), list);
        }
        return map("seasons", seasons, "info", map("name", str(v, "name"), "cover", "", "plot", str(v, "description"), "cast", str(v, "actors"),
                        "director", str(v, "director"), "genre", str(v, "genre"), "releaseDate", str(v, "year") + "-01-01",
                        "last_modified", epoch(str(v, "added")), "rating", str(v, "rating_imdb"), "backdrop_path", new ArrayList<>(),
                        "youtube_trailer", str(v, "trailer"), "episode_run_time", String.valueOf(secs / 60), "category_id", str(v, "category_id")),
                "episodes", episodes);
    }

    // /movie/ and /series/ files: an Active account, and a catalogue movie or an episode of a catalogue series
    private void vodFile(HttpExchange ex, Matcher m) throws IOException {
        m.matches();
        JsonObject account = account(m.group(2), m.group(3));
        long id = Long.parseLong(m.group(4));
        JsonObject v = m.group(1).equals("movie") ? s.find("movies", m.group(4)) : s.find("series", String.valueOf(id / 10000));
        int season = (int) (id / 100 % 100), episode = (int) (id % 100);
        boolean found = v != null && (m.group(1).equals("movie") || season >= 1 && season <= v.getAsJsonArray("seasons").size()
                && episode >= 1 && episode <= v.getAsJsonArray("seasons").get(season - 1).getAsInt());
        if (account == null || !status(account).equals("Active")) StandInServer.send(ex, 403, "text/plain", "Forbidden");
        else if (!found) StandInServer.send(ex, 404, "text/plain", "Not found");
        else StandInServer.send(ex, 200, "video/mp2t", StandInServer.blankTransportStream(32, Long.parseLong(str(v, "time"))));
    }


    private Map<String, Object> login(JsonObject account, HttpExchange ex) {
        ZoneId tz = zone();
        String host = ex.getRequestHeaders().getFirst("Host");
        String expires = account.get("expires").isJsonNull() ? null
                : String.valueOf(LocalDate.parse(str(account, "expires")).atTime(23, 59, 59).atZone(tz).toEpochSecond());
        return map("user_info", map("username", str(account, "username"), "password", str(account, "password"), "message", "",
                        "auth", 1, "status", status(account), "exp_date", expires, "is_trial", "0", "active_cons", "0",
                        "created_at", "1704067200", "max_connections", "1", "allowed_output_formats", new String[]{"ts", "m3u8"}),
                "server_info", map("url", host.substring(0, host.lastIndexOf(':')), "port", host.substring(host.lastIndexOf(':') + 1),
                        "https_port", "", "server_protocol", "http", "rtmp_port", "", "timezone", tz.getId(),
                        "timestamp_now", Instant.now().getEpochSecond(),
                        "time_now", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(tz).format(Instant.now())));
    }

    // the XMLTV guide: the channels with an EPG id, and their programmes from 6 hours ago to a day ahead
    private String xmltv() {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(zone());
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"Stand-in XC\">\n");
        List<JsonObject> guided = new ArrayList<>();
        for (JsonObject c : channels())
            if (!str(c, "xmltv_id").isEmpty()) {
                guided.add(c);
                x.append("<channel id=\"").append(xml(str(c, "xmltv_id"))).append("\"><display-name>").append(xml(str(c, "name"))).append("</display-name></channel>\n");
            }
        long now = Instant.now().getEpochSecond() / 3600;
        for (JsonObject c : guided)
            for (long h = now - 6; h < now + 24; h++)
                x.append("<programme start=\"").append(f.format(Instant.ofEpochSecond(h * 3600))).append("\" stop=\"").append(f.format(Instant.ofEpochSecond(h * 3600 + 3600)))
                        .append("\" channel=\"").append(xml(str(c, "xmltv_id"))).append("\"><title>").append(xml(show(c, h))).append("</title><desc>")
                        .append(xml(description(c, h))).append("</desc></programme>\n");
        return x.append("</tv>\n").toString();
    }

    // one catch-up row: titles base64 (URL-safe alphabet, as the app decodes them)
    private Map<String, Object> listing(JsonObject c, long hour) {
        long start = hour * 3600, stop = start + 3600, now = Instant.now().getEpochSecond();
        DateTimeFormatter full = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(zone());
        Base64.Encoder b64 = Base64.getUrlEncoder();
        return map("id", String.valueOf(hour * 1000 + Integer.parseInt(str(c, "id"))), "epg_id", str(c, "id"),
                "title", b64.encodeToString(show(c, hour).getBytes(StandardCharsets.UTF_8)), "lang", "en",
                "start", full.format(Instant.ofEpochSecond(start)), "end", full.format(Instant.ofEpochSecond(stop)),
                "description", b64.encodeToString(description(c, hour).getBytes(StandardCharsets.UTF_8)), "channel_id", str(c, "xmltv_id"),
                "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(stop),
                "now_playing", start <= now && now < stop ? 1 : 0, "has_archive", inArchive(c, start, stop) ? 1 : 0);
    }

    // a timeshift request: the start (server time) and length must lie within the channel's archive
    private boolean archived(JsonObject c, String start, long minutes) {
        long from = LocalDateTime.parse(start, DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).atZone(zone()).toEpochSecond();
        return inArchive(c, from, from + minutes * 60);
    }

    private static boolean inArchive(JsonObject c, long start, long stop) {
        long now = Instant.now().getEpochSecond();
        return c.get("archive").getAsInt() == 1 && stop <= now && start >= now - ARCHIVE_DAYS * 86400L;
    }

    private String show(JsonObject c, long hour) {
        List<String> shows = new ArrayList<>();
        for (JsonObject g : s.list("genres"))
            if (str(g, "id").equals(str(c, "tv_genre_id")))
                for (JsonElement e : g.getAsJsonArray("shows")) shows.add(e.getAsString());
        if (shows.isEmpty()) shows.add(str(c, "name"));
        return shows.get((int) ((hour + Integer.parseInt(str(c, "id"))) % shows.size()));
    }

    private String description(JsonObject c, long hour) {
        return show(c, hour) + " on " + str(c, "name") + ".";
    }

    private List<JsonObject> channels() {
        List<JsonObject> all = s.list("channels");
        all.addAll(s.list("xc_channels"));
        return all;
    }

    private JsonObject channel(String streamId) {
        for (JsonObject c : channels()) if (str(c, "id").equals(streamId)) return c;
        return null;
    }

    private JsonObject account(String username, String password) {
        for (JsonObject a : s.list("xc_accounts"))
            if (str(a, "username").equals(username) && str(a, "password").equals(password)) return a;
        return null;
    }

    // the panel's status: the one set on the account (e.g. Banned, Disabled), else Active until the expiry day ends
    private String status(JsonObject a) {
        if (a.has("status")) return str(a, "status");
        return a.get("expires").isJsonNull() || !LocalDate.now(zone()).isAfter(LocalDate.parse(str(a, "expires"))) ? "Active" : "Expired";
    }

    private ZoneId zone() {
        return ZoneId.of(s.catalogue.get("timezone").getAsString());
    }

    private String epoch(String dateTime) {
        return String.valueOf(LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(zone()).toEpochSecond());
    }

    private static Map<String, Object> category(JsonObject c) {
        return map("category_id", str(c, "id"), "category_name", str(c, "title"), "parent_id", 0);
    }

    // the form fields of a POST (multipart/form-data or urlencoded) join the query's
    private static void form(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                Matcher field = Pattern.compile("(?s)name=\"([^\"]+)\".*?\\r\\n\\r\\n(.*?)\\r\\n$").matcher(part);
                if (field.find()) q.put(field.group(1), field.group(2));
            }
        } else {
            for (String kv : body.split("&"))
                if (kv.indexOf('=') > 0) q.put(StandInServer.dec(kv.substring(0, kv.indexOf('='))), StandInServer.dec(kv.substring(kv.indexOf('=') + 1)));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

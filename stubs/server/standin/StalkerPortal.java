// Stands in for a Stalker (Ministra) middleware portal as MAG boxes call it at /portal.php and
// /stalker_portal/server/load.php: JsHttpRequest answers {"js": ...}, dispatched on type + action. The handshake issues a
// random token that later calls must carry as "Authorization: Bearer"; the box is the MAC of the Cookie header, and a
// MAC without an account in the catalogue gets the portal's refusal. Channels, VOD and series come from the catalogue;
// the EPG is an hourly schedule computed from each channel's genre shows; links point at the server's own /media/.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.map;
import static standin.StandInServer.str;

class StalkerPortal {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StandInServer s;
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> MAC it was issued to
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>(); // MAC -> favourite video ids

    StalkerPortal(StandInServer s) {
        this.s = s;
    }

    void handle(HttpExchange ex, Map<String, String> q, boolean html) throws IOException {
        Map<String, String> cookie = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null)
            for (String c : header.split(";"))
                if (c.contains("=")) cookie.put(c.substring(0, c.indexOf('=')).trim(), StandInServer.dec(c.substring(c.indexOf('=') + 1).trim()));
        String mac = cookie.getOrDefault("mac", ""), type = q.getOrDefault("type", ""), action = q.getOrDefault("action", "");
        if (type.equals("stb") && action.equals("handshake")) {
            String token = hex(16);
            tokens.put(token, mac);
            js(ex, map("token", token, "random", hex(20)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        StandInServer.Account account = s.accounts.get(StandInServer.norm(mac));
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7).trim())) {
            StandInServer.send(ex, 401, "text/plain", "Authorization failed.");
        } else if (type.equals("stb") && action.equals("get_profile") && account == null) {
            js(ex, map("id", null, "status", 2, "msg", "Device is not registered", "block_msg", "Your STB is not activated. MAC: " + mac));
        } else if (account == null) {
            StandInServer.send(ex, 401, "text/plain", "Authorization failed.");
        } else {
            ZoneId tz = ZoneId.of(s.catalogue.get("timezone").getAsString());
            try {
                tz = ZoneId.of(cookie.get("timezone")); // like the middleware, answer in the box's time zone
            } catch (Exception ignored) {
            }
            Object answer = answer(type + "/" + action, q, account, tz, "http://" + ex.getRequestHeaders().getFirst("Host"), html);
            if (answer == null) StandInServer.json(ex, 404, map("js", null, "error", "unknown action " + type + "/" + action));
            else js(ex, answer);
        }
    }

    private Object answer(String call, Map<String, String> q, StandInServer.Account account, ZoneId tz, String base, boolean html) {
        Set<String> favs = favourites.computeIfAbsent(account.mac, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        String cmd = q.getOrDefault("cmd", "");
        switch (call) {
            case "stb/get_profile":
                return map("id", String.valueOf(1 + (StandInServer.norm(account.mac).hashCode() & 0xFFFFF)), "name", "MAG250",
                        "mac", account.mac, "status", 0, "default_timezone", tz.getId(), "locale", "en_GB.utf8");
            case "account_info/get_main_info":
                return html ? map("mac", account.mac, "end_date", account.expires.format(DateTimeFormatter.ofPattern("MM.dd.yyyy")))
                        : map("mac", account.mac, "phone", account.expires.atTime(23, 59).format(DateTimeFormatter.ofPattern("MMMM d,yyyy,h:mm a", Locale.US)));
            case "watchdog/get_events":
                String msg = account.message;
                return map("data", msg == null ? map("msgs", 0, "additional_services_on", "1")
                        : map("msgs", 1, "id", String.valueOf(Math.abs(msg.hashCode())), "event", "send_msg", "need_confirm", 1, "msg", msg));
            case "watchdog/confirm_event":
                if (account.message != null && String.valueOf(Math.abs(account.message.hashCode())).equals(q.get("event_active_id")))
                    account.message = null;
                return map("data", true);
            case "vod/set_fav":
                favs.add(q.getOrDefault("video_id", ""));
                return true;
            case "vod/del_fav":
                favs.remove(q.getOrDefault("video_id", ""));
                return true;
            case "itv/set_last_id": case "stb/log": case "vod/set_played": case "remote_pvr/start_record_on_stb": case "remote_pvr/stop_record_on_stb":
                return true;
            case "itv/get_genres":
                List<Object> genres = new ArrayList<>(Collections.singletonList(map("id", "*", "title", "All", "alias", "*")));
                for (JsonObject g : s.list("genres"))
                    genres.add(map("id", str(g, "id"), "title", str(g, "title"), "alias", str(g, "title").toLowerCase(), "censored", str(g, "title").equals("XXX") ? 1 : 0));
                return genres;
            case "vod/get_categories": case "series/get_categories":
                List<Object> categories = new ArrayList<>(Collections.singletonList(map("id", "*", "title", "All", "alias", "*")));
                for (JsonObject c : s.list(call.startsWith("vod") ? "vod_categories" : "series_categories"))
                    categories.add(map("id", str(c, "id"), "title", str(c, "title"), "alias", str(c, "title").toLowerCase()));
                return categories;
            case "itv/get_all_channels":
                return page(channels(q, "*"), 1, Integer.MAX_VALUE);
            case "itv/get_ordered_list":
                return page(channels(q, q.getOrDefault("genre", "*")), num(q.get("p")), 14);
            case "itv/create_link":
                Matcher ch = Pattern.compile("/ch/(\\d+)").matcher(cmd);
                JsonObject channel = ch.find() ? s.find("channels", ch.group(1)) : null;
                return channel == null ? map("id", "", "cmd", "", "error", "nothing_to_play")
                        : map("id", str(channel, "id"), "cmd", "ffmpeg " + base + "/media/live/" + str(channel, "id") + ".ts");
            case "tv_archive/create_link":
                Matcher pr = Pattern.compile("/media/(\\d+)\\.(ts|mpg)").matcher(cmd);
                long id = pr.find() ? Long.parseLong(pr.group(1)) : -1;
                JsonObject archived = id < 0 ? null : s.find("channels", String.valueOf(id % 1000));
                return archived == null || !programme(archived, id / 1000, tz).get("mark_archive").equals(1) ? map("id", "", "cmd", "", "error", "nothing_to_play")
                        : map("id", String.valueOf(id), "cmd", "ffmpeg " + base + "/media/archive/" + (id % 1000) + "_" + (id / 1000) + ".ts");
            case "vod/create_link":
                Matcher file = Pattern.compile("file_(\\d+)(?:_(\\d+))?\\.mpg").matcher(cmd);
                if (!file.find() || s.find(file.group(2) == null ? "movies" : "series", file.group(1)) == null)
                    return map("id", "", "cmd", "", "error", "nothing_to_play");
                if (file.group(2) != null && !hasEpisode(s.find("series", file.group(1)), num(file.group(2)), num(q.get("series"))))
                    return map("id", "", "cmd", "", "error", "nothing_to_play");
                String media = file.group(2) == null ? "vod/" + file.group(1) : "series/" + file.group(1) + "_" + file.group(2) + "_" + num(q.get("series"));
                return map("id", file.group(1), "cmd", "ffmpeg " + base + "/media/" + media + ".ts");
            case "itv/get_epg_info":
                Map<String, Object> epg = new LinkedHashMap<>();
                long now = Instant.now().getEpochSecond() / 3600;
                for (JsonObject c : s.list("channels")) {
                    List<Object> programmes = new ArrayList<>();
                    for (long h = now; h <= now + Math.max(1, num(q.get("period"))); h++) programmes.add(programme(c, h, tz));
                    epg.put(str(c, "id"), programmes);
                }
                return map("data", epg);
            case "epg/get_simple_data_table":
                JsonObject c = s.find("channels", q.getOrDefault("ch_id", ""));
                List<Object> day = new ArrayList<>();
                LocalDate date = LocalDate.parse(q.getOrDefault("date", LocalDate.now(tz).toString()));
                long from = date.atStartOfDay(tz).toEpochSecond(), to = date.plusDays(1).atStartOfDay(tz).toEpochSecond();
                for (long h = from / 3600; c != null && h * 3600 < to; h++) day.add(programme(c, h, tz));
                return page(day, num(q.get("p")), 10);
            case "epg/get_week":
                List<Object> week = new ArrayList<>();
                for (int d = -7; d <= 7; d++) {
                    LocalDate day2 = LocalDate.now(tz).plusDays(d);
                    week.add(map("f_human", day2.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.US)), "f_mysql", day2.toString(), "today", d == 0 ? 1 : 0));
                }
                return week;
            case "vod/get_ordered_list": case "series/get_ordered_list":
                boolean series = call.startsWith("series");
                String movieId = q.getOrDefault("movie_id", "0");
                JsonObject video = s.find(series ? "series" : "movies", movieId);
                if (video != null && series) { // the seasons of a series
                    List<Object> seasons = new ArrayList<>();
                    int n = 0;
                    for (JsonElement count : video.getAsJsonArray("seasons")) {
                        List<Integer> episodes = new ArrayList<>();
                        for (int e = 1; e <= count.getAsInt(); e++) episodes.add(e);
                        n++;
                        seasons.add(map("id", movieId + ":" + n, "name", "Season " + n, "series", episodes, "category_id", str(video, "category_id"),
                                "screenshot_uri", "", "cmd", "/media/file_" + movieId + "_" + n + ".mpg"));
                    }
                    if (!"name".equals(q.get("sortby"))) Collections.reverse(seasons); // by added: the latest season first
                    return page(seasons, num(q.get("p")), 14);
                }
                if (video != null) // the file of a movie (the middleware's episode item)
                    return page(Collections.singletonList(map("id", movieId, "video_id", movieId, "series_id", "", "name", str(video, "name"), "status", "1",
                            "url", "", "cmd", "/media/file_" + movieId + ".mpg")), 1, 14);
                return page(videos(series, q, favs), num(q.get("p")), 14);
            case "vod/get_abc": case "series/get_abc":
                return facet(call, v -> str(v, "name").substring(0, 1).toUpperCase());
            case "vod/get_years": case "series/get_years":
                return facet(call, v -> str(v, "year").substring(0, 4)); // a series' year is its release date
            case "vod/get_genres_by_category_alias": case "series/get_genres_by_category_alias":
                return facet(call, v -> str(v, "genre"));
            default:
                return null;
        }
    }

    private List<Object> channels(Map<String, String> q, String genre) {
        List<JsonObject> list = s.list("channels");
        list.removeIf(c -> !genre.equals("*") && !str(c, "tv_genre_id").equals(genre));
        list.sort("name".equals(q.get("sortby")) ? Comparator.comparing(c -> str(c, "name")) : Comparator.comparingInt(c -> Integer.parseInt(str(c, "number"))));
        List<Object> out = new ArrayList<>();
        for (JsonObject c : list)
            out.add(map("id", str(c, "id"), "name", str(c, "name"), "number", str(c, "number"), "cmd", "ffmpeg http://localhost/ch/" + str(c, "id") + "_",
                    "logo", "", "xmltv_id", str(c, "xmltv_id"), "tv_genre_id", str(c, "tv_genre_id"), "archive", c.get("archive").getAsInt(), "status", 1));
        return out;
    }

    // one programme an hour; its id is the hour since the epoch * 1000 + the channel id
    private Map<String, Object> programme(JsonObject c, long hour, ZoneId tz) {
        List<String> shows = new ArrayList<>();
        JsonObject genre = s.find("genres", str(c, "tv_genre_id"));
        if (genre != null) for (JsonElement e : genre.getAsJsonArray("shows")) shows.add(e.getAsString());
        if (shows.isEmpty()) shows.add(str(c, "name"));
        int chId = Integer.parseInt(str(c, "id"));
        long start = hour * 3600, stop = start + 3600, now = Instant.now().getEpochSecond();
        String name = shows.get((int) ((hour + chId) % shows.size()));
        boolean archived = c.get("archive").getAsInt() == 1 && stop <= now && start >= now - 7 * 86400;
        DateTimeFormatter full = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(tz), hm = DateTimeFormatter.ofPattern("HH:mm").withZone(tz);
        return map("id", String.valueOf(hour * 1000 + chId), "ch_id", str(c, "id"), "time", full.format(Instant.ofEpochSecond(start)),
                "time_to", full.format(Instant.ofEpochSecond(stop)), "duration", 3600, "name", name, "descr", name + " on " + str(c, "name") + ".",
                "real_id", chId + "_" + start, "t_time", hm.format(Instant.ofEpochSecond(start)), "t_time_to", hm.format(Instant.ofEpochSecond(stop)),
                "start_timestamp", start, "stop_timestamp", stop, "open", archived || (start <= now && now < stop) ? 1 : 0, "mark_archive", archived ? 1 : 0);
    }

    private List<Object> videos(boolean series, Map<String, String> q, Set<String> favs) {
        List<JsonObject> list = s.list(series ? "series" : "movies");
        String category = q.getOrDefault("category", "*"), abc = q.getOrDefault("abc", "*"), genre = q.getOrDefault("genre", "*"),
                years = q.getOrDefault("years", "*"), search = q.getOrDefault("search", "").toLowerCase(), sort = q.getOrDefault("sortby", "added");
        list.removeIf(v -> !category.equals("*") && !category.isEmpty() && !str(v, "category_id").equals(category)
                || !abc.equals("*") && !abc.isEmpty() && !str(v, "name").toUpperCase().startsWith(abc.toUpperCase())
                || !genre.equals("*") && !genre.isEmpty() && !str(v, "genre").equals(genre)
                || !years.equals("*") && !years.isEmpty() && !str(v, "year").startsWith(years)
                || !str(v, "name").toLowerCase().contains(search)
                || "1".equals(q.get("fav")) && !favs.contains(str(v, "id"))
                || "1".equals(q.get("hd")) && v.get("hd").getAsInt() != 1);
        Comparator<JsonObject> order = sort.equals("name") ? Comparator.comparing(v -> str(v, "name"))
                : sort.equals("rating") || sort.equals("top") ? Comparator.comparing((JsonObject v) -> Double.parseDouble(str(v, "rating_imdb"))).reversed()
                : Comparator.comparing((JsonObject v) -> str(v, "added")).reversed();
        list.sort(order);
        List<Object> out = new ArrayList<>();
        for (JsonObject v : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "name", "category_id", "genre", "description", "actors", "director", "year", "added", "age", "rating_imdb", "time"})
                m.put(k, str(v, k));
            m.put("cmd", "/media/file_" + str(v, "id") + ".mpg");
            m.put("screenshot_uri", "");
            m.put("hd", v.get("hd").getAsInt());
            m.put("is_series", series ? "1" : "0");
            m.put("tmdb_id", "");
            m.put("fav", favs.contains(str(v, "id")) ? 1 : 0);
            m.put("lock", str(v, "age").equals("18+") ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    // a season's episodes are numbered 1..its count in the catalogue
    private static boolean hasEpisode(JsonObject series, int season, int episode) {
        JsonArray seasons = series.getAsJsonArray("seasons");
        return season >= 1 && season <= seasons.size() && episode >= 1 && episode <= seasons.get(season - 1).getAsInt();
    }

    // the distinct values of a field over the movies or series, after "*"
    private List<Object> facet(String call, Function<JsonObject, String> field) {
        Set<String> values = new TreeSet<>();
        for (JsonObject v : s.list(call.startsWith("vod") ? "movies" : "series")) values.add(field.apply(v));
        List<Object> out = new ArrayList<>(Collections.singletonList(map("id", "*", "title", call.contains("genres") ? "All" : "*")));
        for (String v : values) out.add(map("id", v, "title", v));
        return out;
    }

    private static Map<String, Object> page(List<?> items, int p, int size) {
        int page = Math.max(1, p), from = (int) Math.min(items.size(), (long) (page - 1) * size);
        return map("total_items", items.size(), "max_page_items", Math.min(size, Math.max(items.size(), 1)), "selected_item", 0, "cur_page", page,
                "data", new ArrayList<>(items.subList(from, (int) Math.min(items.size(), (long) from + size))));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static void js(HttpExchange ex, Object js) throws IOException {
        StandInServer.json(ex, 200, map("js", js));
    }
}

/*
 * STAND-IN SERVER for the listings, help and image hosts the app names, which can't be had here. JDK only.
 * Run by itself: java stubs/server/stubserver/StubServer.java 18080   (from /work/main; data dir: -Dstub.data=DIR,
 * default stubs/data). Tests: StubServer s = StubServer.start(port); ... s.stop(). The app reaches it through the
 * JVM proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port); the host is taken from the absolute request URI or
 * the Host header. s.setForbidden(true) makes every JSON answer {"success":false,"code":403} (the app then asks to
 * check the device date) until set back. Days are days of the JVM's default time zone. guide.example/privacy/ serves
 * the privacy page, data/privacy.html.
 *
 * ---- API contract ----
 * LISTINGS STAND-IN API (host guide.example; base URL string resource R.string.GUIDE_API_URL = "http://guide.example/api/")
 * All answers are JSON objects; every success has "success":true. A failed lookup answers {"success":false,"code":N}.
 * Times are epoch SECONDS. All GET; parameters in the query string (HttpClient.request(url, 1, params)).
 * Field names are the model classes' field names (com.dalvelor.models).
 *
 * GET api/countries
 *   -> {"success":true,"countries":[{"id":int,"name":str,"states":[{"state":str,"cities":[{"id":int,"name":str}]}]}]}
 * GET api/headends?zipCode=Z   or   api/headends?cityId=N
 *   -> {"success":true,"location":{"zipCode":str,"cityId":int,"city":str,"state":str,"countryId":int},
 *       "headends":[{"headendId":str(>=10 chars),"deviceFlag":str,"deviceName":str,"name":str,"primeTime":double,"headendType":"cable"|"satellite"|"broadcast"}]}
 *   An unknown zip or city gives "headends":[] (location holds what was asked).
 * GET api/stations?headendId=H&deviceFlag=D
 *   -> {"success":true,"lineupVersion":int,"totalStations":int,"stations":[Station]}
 *   Station = {"stationId":str,"filterNumber":int,"stationFullName":str,"callSign":str,"stationNumber":double,"stationIsHD":0|1,
 *              "stationImgDir":str,"stationImgName":str,"stationPopular":int,"stationSponsored":int,"stationOrder":int,
 *              "stationFavorite":0|1,"stationActive":0|1,"version":long}
 *   Unknown headend -> {"success":false,"code":404}. One headend's data has two lineup versions (the newer is served; a
 *   request with version=OLD gives the older list) so the lineup-change review can be exercised.
 * GET api/searchStations?query=Q   (name, full name or call sign contains Q, case-insensitive)
 *   -> {"success":true,"stations":[Station]}
 * GET api/programs?stationIds=a,b,c&startTime=S&endTime=E[&tvObjectId=T]
 *   -> {"success":true,"stations":[{"stationId":str,"version":long,"programs":[Program]}]}
 *   Program = {"programId","programTitle","programSubtitle","programAiringType","programCategory","programRating",
 *              "startTimeUTC":long,"endTimeUTC":long,"seasonNumber":int,"episodeNumber":int,"tvObjectId","stationId",
 *              "parentProgramId","programAutoId":long (unique per airing)}
 *   Every airing that overlaps [S,E), gap-free per day (each station has a daily schedule in the data; episodes advance
 *   day by day). tvObjectId, when given, keeps only that show's airings.
 * GET api/program?tvObjectId=T&programId=P&eprogramId=EP&stationId=ST&startTime=S
 *   -> {"success":true,"listing":GuideListing,"episode":Episode|null,"related":[GuideListing],"show":Show}
 *   GuideListing = {"parentProgramId","programId","title","subtitle","copyText","seasonNumber","episodeNumber","startTimeUTC",
 *                   "endTimeUTC","airingType","category","tvObjectId","rating","stationId","autoId","onScreenCallSign",
 *                   "stationImageDir","stationImageName","stationNumber":double}
 *   related = the next airings of the same show (any station) after S.
 * GET api/show?tvObjectId=T&stationId=ST
 *   -> {"success":true,"show":Show}
 *   Show = {"programId","title","releaseYear":int,"longSynopsis","duration":int,"stype","status","rating","subTitle","endYear":int,
 *           "tvObjectId","autoId":long,"imgDir","imgName","network","genres","cast":[{"name","role"}],
 *           "seasons":[{"seasonNumber":int,"episodes":[Episode]}],"images":[{"imgDir","imgName","imgWidth","imgHeight","vhType"}]}
 *   Episode = {"tvObjectId","programId","title","duration":int,"longSynopsis","originalAirDate":long,"seasonNumber","episodeNumber","autoId":long}
 * GET api/search?query=Q&startTime=S&stationIds=a,b,c  (program titles containing Q; airings on those stations from S for
 *   7 days, sorted by start)
 *   -> {"success":true,"programs":[ProgramFull]}
 *   ProgramFull = Program fields + {"stationNumber":double,"onScreenCallSign","stationImageDir","stationImageName","stype","genres",
 *                 "network","sduration":int,"showImageDir","showImageName"}
 * GET api/trending?currentTime=S&stationIds=a,b,c  (programs airing at S on the most popular of those stations, sorted by
 *   station)
 *   -> {"success":true,"programs":[ProgramFull]}
 *
 * HELP (host helpdesk.example), exactly as app.lineup.HelpFragment parses:
 * GET help/help.php?id=overview -> {"success":true,"allsection":[{"section":..,"questions":[{"id":..,"content":..}]}]}
 * GET help/help.php?id=<topic>  -> {"success":true,"details":{"id":..,"question":..,"content":[{"text":..,"images":[..]}]}}
 *   unknown id -> {"success":false,"code":404}; code 403 comes only from setForbidden(true).
 *
 * IMAGES: media.example, posters.example, helpdocs.example: any path ending in a name the data knows -> a small PNG; else 404.
 *   Station logos: R.string.STATION_RESOURCE_URL = "http://media.example/stationlogos/" + dir + "/" + name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final long DAY = 86400;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataDir;
    private final Map<String, Object> guide;
    private final List<Map<String, Object>> helpSections;
    private final List<Map<String, Object>> stations, headends, shows;
    private final Map<String, Object> schedules;
    private final Map<String, String> imageKinds = new HashMap<>(); // known image name -> png file
    private volatile boolean forbidden;

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("StubServer listening on 127.0.0.1:" + s.http.getAddress().getPort() + ", data " + s.dataDir.toAbsolutePath());
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While true, every JSON answer is {"success":false,"code":403}. */
    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("stub.data", "stubs/data"));
        guide = (Map<String, Object>) new Json(Files.readString(dataDir.resolve("guide.json"))).value();
        Map<String, Object> help = (Map<String, Object>) new Json(Files.readString(dataDir.resolve("help.json"))).value();
        helpSections = list(help.get("sections"));
        stations = list(guide.get("stations"));
        headends = list(guide.get("headends"));
        shows = list(guide.get("shows"));
        schedules = (Map<String, Object>) guide.get("schedules");
        for (Map<String, Object> st : stations) imageKinds.put(logoName(st), "logo.png");
        for (Map<String, Object> sh : shows) imageKinds.put(showImgName(sh), "poster.png");
        for (Map<String, Object> sec : helpSections)
            for (Map<String, Object> q : list(sec.get("questions")))
                for (Map<String, Object> c : list(q.get("content")))
                    for (Object img : (List<Object>) c.get("images")) imageKinds.put((String) img, "help.png");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            if (host.equals("guide.example") && path.startsWith("/api/")) {
                Object answer = forbidden ? fail(403) : guide(path.substring(5), q);
                send(ex, answer == null ? 404 : 200, "application/json", answer == null ? "false" : Json.write(answer));
            } else if (host.equals("guide.example") && path.equals("/privacy/")) {
                send(ex, 200, "text/html", Files.readAllBytes(dataDir.resolve("privacy.html")));
            } else if (host.equals("helpdesk.example") && path.equals("/help/help.php")) {
                send(ex, 200, "application/json", Json.write(forbidden ? fail(403) : help(q.get("id"))));
            } else if (host.equals("media.example") || host.equals("posters.example") || host.equals("helpdocs.example")) {
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^thumb\\d+x\\d+_", "");
                String file = imageKinds.get(name);
                if (file == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, "image/png", Files.readAllBytes(dataDir.resolve("img").resolve(file)));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (NumberFormatException e) {
            send(ex, 200, "application/json", Json.write(fail(400)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private Object guide(String endpoint, Map<String, String> q) {
        switch (endpoint) {
            case "countries": return countries();
            case "headends": return headendsFor(q.get("zipCode"), q.get("cityId"));
            case "stations": return lineup(q.get("headendId"), q.get("version"));
            case "searchStations": return searchStations(str(q.get("query")));
            case "programs": return programs(q);
            case "program": return program(q);
            case "show": return showAnswer(q.get("tvObjectId"));
            case "search": return search(str(q.get("query")), time(q.get("startTime")), lineup(str(q.get("stationIds"))));
            case "trending": return trending(time(q.get("currentTime")), lineup(str(q.get("stationIds"))));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- locations and lineups

    private Object countries() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(guide.get("countries"))) {
            if (c.get("states") == null) continue; // zip-code countries are reached by zip, not by region
            List<Object> states = new ArrayList<>();
            for (Map<String, Object> s : list(c.get("states"))) {
                List<Object> cities = new ArrayList<>();
                for (Map<String, Object> city : list(s.get("cities"))) cities.add(obj("id", city.get("id"), "name", city.get("name")));
                states.add(obj("state", s.get("state"), "cities", cities));
            }
            out.add(obj("id", c.get("id"), "name", c.get("name"), "states", states));
        }
        return ok("countries", out);
    }

    private Object headendsFor(String zip, String cityIdText) {
        int cityId = cityIdText == null || cityIdText.isEmpty() ? 0 : Integer.parseInt(cityIdText);
        zip = str(zip);
        Map<String, Object> location = obj("zipCode", zip, "cityId", cityId, "city", "", "state", "", "countryId", 0);
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> c : list(guide.get("countries"))) {
            for (Map<String, Object> z : list(c.get("zips"))) {
                if (!zip.isEmpty() && zip.equals(z.get("zipCode"))) {
                    location.putAll(obj("city", z.get("city"), "state", z.get("state"), "countryId", c.get("id")));
                    ids = objectList(z.get("headends"));
                }
            }
            for (Map<String, Object> s : list(c.get("states"))) {
                for (Map<String, Object> city : list(s.get("cities"))) {
                    if (zip.isEmpty() && cityId == num(city.get("id"))) {
                        location.putAll(obj("city", city.get("name"), "state", s.get("state"), "countryId", c.get("id")));
                        ids = objectList(city.get("headends"));
                    }
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> h = byKey(headends, "headendId", (String) id);
            out.add(obj("headendId", id, "deviceFlag", h.get("deviceFlag"), "deviceName", h.get("deviceName"), "name", h.get("name"),
                    "primeTime", ((Number) h.get("primeTime")).doubleValue(), "headendType", h.get("type")));
        }
        return ok("location", location, "headends", out);
    }

    private Object lineup(String headendId, String versionText) {
        Map<String, Object> h = byKey(headends, "headendId", headendId);
        if (h == null) return fail(404);
        List<Map<String, Object>> versions = list(h.get("versions"));
        Map<String, Object> v = versions.get(versions.size() - 1); // the newest
        if (versionText != null && !versionText.isEmpty()) {
            v = byKey(versions, "version", Integer.parseInt(versionText));
            if (v == null) return fail(404);
        }
        List<Object> out = new ArrayList<>();
        for (Object id : objectList(v.get("stations"))) {
            out.add(stationJson(byKey(stations, "stationId", (String) id), out.size() + 1));
        }
        return ok("lineupVersion", v.get("version"), "totalStations", out.size(), "stations", out);
    }

    private Object searchStations(String text) {
        List<Object> out = new ArrayList<>();
        String needle = text.toLowerCase();
        for (Map<String, Object> st : stations) {
            if (!needle.isEmpty() && (lower(st.get("callSign")).contains(needle) || lower(st.get("fullName")).contains(needle))) {
                out.add(stationJson(st, stations.indexOf(st) + 1));
            }
        }
        return ok("stations", out);
    }

    private Map<String, Object> stationJson(Map<String, Object> st, int order) {
        int filter = num(st.get("filter"));
        return obj("stationId", st.get("stationId"), "filterNumber", filter, "stationFullName", st.get("fullName"),
                "callSign", st.get("callSign"), "stationNumber", ((Number) st.get("number")).doubleValue(),
                "stationIsHD", (filter & 0x10) != 0 ? 1 : 0, "stationImgDir", "logos", "stationImgName", logoName(st),
                "stationPopular", st.get("popular"), "stationSponsored", numOr(st.get("sponsored"), 0), "stationOrder", order,
                "stationFavorite", 0, "stationActive", numOr(st.get("active"), 1), "version", listingsVersion());
    }

    /** The listings are made afresh every day: their version is the local midnight that started today. */
    private static long listingsVersion() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---------------------------------------------------------------- airings

    private final class Airing {
        Map<String, Object> station, show;
        int stationIndex, season, episode;
        String episodeTitle = "";
        long start, end;

        String showNum() {
            return ((String) show.get("id")).substring(1);
        }

        String programId() {
            if (episode > 0) return String.format("EP%s%02d%02d", showNum(), season, episode);
            return ("movie".equals(show.get("stype")) ? "MV" : "SH") + showNum();
        }

        long autoId() { // unique per station and start minute, and within the int range of alarm request codes
            return (stationIndex + 1) * 100_000_000L + start / 60;
        }

        Map<String, Object> program() {
            return obj("programId", programId(), "programTitle", show.get("title"), "programSubtitle", episodeTitle,
                    "programAiringType", show.get("airing"), "programCategory", show.get("category"), "programRating", show.get("rating"),
                    "startTimeUTC", start, "endTimeUTC", end, "seasonNumber", season, "episodeNumber", episode,
                    "tvObjectId", show.get("id"), "stationId", station.get("stationId"), "parentProgramId", "SH" + showNum(),
                    "programAutoId", autoId());
        }

        Map<String, Object> programFull() {
            Map<String, Object> p = program();
            p.putAll(obj("stationNumber", ((Number) station.get("number")).doubleValue(), "onScreenCallSign", station.get("callSign"),
                    "stationImageDir", "logos", "stationImageName", logoName(station), "stype", show.get("stype"),
                    "genres", show.get("genres"), "network", show.get("network"), "sduration", (int) ((end - start) / 60),
                    "showImageDir", "shows", "showImageName", showImgName(show)));
            return p;
        }

        Map<String, Object> listing() {
            return obj("parentProgramId", "SH" + showNum(), "programId", programId(), "title", show.get("title"), "subtitle", episodeTitle,
                    "copyText", episode > 0 ? episodeSynopsis(show, season, episode, episodeTitle) : show.get("synopsis"),
                    "seasonNumber", season, "episodeNumber", episode, "startTimeUTC", start, "endTimeUTC", end,
                    "airingType", show.get("airing"), "category", show.get("category"), "tvObjectId", show.get("id"),
                    "rating", show.get("rating"), "stationId", station.get("stationId"), "autoId", autoId(),
                    "onScreenCallSign", station.get("callSign"), "stationImageDir", "logos", "stationImageName", logoName(station),
                    "stationNumber", ((Number) station.get("number")).doubleValue());
        }
    }

    /** Airings of one station overlapping [from, to): each local day runs its schedule from 00:00 to the next midnight. */
    private List<Airing> airings(Map<String, Object> station, long from, long to) {
        ZoneId zone = ZoneId.systemDefault();
        List<Airing> out = new ArrayList<>();
        List<List<Object>> grid = listOfLists(schedules.get((String) station.get("schedule")));
        LocalDate last = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(to), zone).toLocalDate();
        for (LocalDate d = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(from), zone).toLocalDate().minusDays(1);
             !d.isAfter(last); d = d.plusDays(1)) {
            for (int i = 0; i < grid.size(); i++) {
                Airing a = new Airing();
                a.station = station;
                a.stationIndex = stations.indexOf(station);
                a.show = byKey(shows, "id", (String) grid.get(i).get(1));
                a.start = startOf(d, num(grid.get(i).get(0)), zone);
                a.end = i + 1 < grid.size() ? startOf(d, num(grid.get(i + 1).get(0)), zone) : d.plusDays(1).atStartOfDay(zone).toEpochSecond();
                if (a.end <= from || a.start >= to || a.end <= a.start) continue;
                List<Object[]> eps = episodes(a.show);
                if (!eps.isEmpty()) { // series advance one episode a day
                    Object[] ep = eps.get((int) Math.floorMod(d.toEpochDay(), (long) eps.size()));
                    a.season = (Integer) ep[0];
                    a.episode = (Integer) ep[1];
                    a.episodeTitle = (String) ep[2];
                }
                out.add(a);
            }
        }
        return out;
    }

    private static long startOf(LocalDate d, int minute, ZoneId zone) {
        return minute == 0 ? d.atStartOfDay(zone).toEpochSecond() : ZonedDateTime.of(d, LocalTime.of(minute / 60, minute % 60), zone).toEpochSecond();
    }

    /** {season, episode, title} of every episode in the data, in order. */
    private static List<Object[]> episodes(Map<String, Object> show) {
        List<Object[]> out = new ArrayList<>();
        for (List<Object> season : listOfLists(show.get("seasons"))) {
            for (int e = 1; e < season.size(); e++) out.add(new Object[]{num(season.get(0)), e, season.get(e)});
        }
        return out;
    }

    private List<Airing> allAirings(long from, long to) {
        List<Airing> out = new ArrayList<>();
        for (Map<String, Object> st : stations) out.addAll(airings(st, from, to));
        return out;
    }

    // ---------------------------------------------------------------- listings endpoints

    private Object programs(Map<String, String> q) {
        long from = Long.parseLong(str(q.get("startTime")));
        long to = Long.parseLong(str(q.get("endTime")));
        if (to <= from || to - from > 15 * DAY) return fail(400);
        String tvObjectId = q.get("tvObjectId");
        List<Object> out = new ArrayList<>();
        for (String id : str(q.get("stationIds")).split(",")) {
            Map<String, Object> st = byKey(stations, "stationId", id.trim());
            if (st == null) continue;
            List<Object> programs = new ArrayList<>();
            for (Airing a : airings(st, from, to)) {
                if (tvObjectId == null || tvObjectId.isEmpty() || tvObjectId.equals(a.show.get("id"))) programs.add(a.program());
            }
            out.add(obj("stationId", st.get("stationId"), "version", listingsVersion(), "programs", programs));
        }
        return ok("stations", out);
    }

    private Object program(Map<String, String> q) {
        long at = Long.parseLong(str(q.get("startTime")));
        Map<String, Object> st = byKey(stations, "stationId", q.get("stationId"));
        if (st == null) return fail(404);
        Airing found = null;
        for (Airing a : airings(st, at, at + 1)) found = a;
        String tvObjectId = q.get("tvObjectId");
        if (found == null || (tvObjectId != null && !tvObjectId.isEmpty() && !tvObjectId.equals(found.show.get("id")))) return fail(404);
        List<Airing> next = new ArrayList<>();
        for (Airing a : allAirings(at + 1, at + 7 * DAY)) {
            if (a.show == found.show && a.start > at) next.add(a);
        }
        next.sort(Comparator.comparingLong((Airing a) -> a.start).thenComparingInt(a -> a.stationIndex));
        List<Object> related = new ArrayList<>();
        for (Airing a : next.subList(0, Math.min(10, next.size()))) related.add(a.listing());
        Object episode = found.episode > 0 ? episodeJson(found.show, found.season, found.episode, found.episodeTitle) : null;
        return ok("listing", found.listing(), "episode", episode, "related", related, "show", showJson(found.show));
    }

    private Object showAnswer(String tvObjectId) {
        Map<String, Object> show = byKey(shows, "id", tvObjectId);
        return show == null ? fail(404) : ok("show", showJson(show));
    }

    /** The stations of a comma-separated stationIds parameter, in the data's order. */
    private List<Map<String, Object>> lineup(String stationIds) {
        List<String> ids = Arrays.asList(stationIds.split(","));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> st : stations) if (ids.contains(st.get("stationId"))) out.add(st);
        return out;
    }

    private Object search(String text, long from, List<Map<String, Object>> lineup) {
        String needle = text.toLowerCase();
        List<Airing> hits = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Map<String, Object> st : lineup) {
                for (Airing a : airings(st, from, from + 7 * DAY)) {
                    if (lower(a.show.get("title")).contains(needle)) hits.add(a);
                }
            }
        }
        hits.sort(Comparator.comparingLong((Airing a) -> a.start).thenComparingInt(a -> a.stationIndex));
        List<Object> out = new ArrayList<>();
        for (Airing a : hits.subList(0, Math.min(200, hits.size()))) out.add(a.programFull());
        return ok("programs", out);
    }

    private Object trending(long at, List<Map<String, Object>> lineup) {
        List<Map<String, Object>> popular = lineup;
        popular.sort(Comparator.comparingInt((Map<String, Object> s) -> -num(s.get("popular"))).thenComparingInt(stations::indexOf));
        popular = new ArrayList<>(popular.subList(0, Math.min(6, popular.size())));
        popular.sort(Comparator.comparing(s -> (String) s.get("stationId")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> st : popular) {
            for (Airing a : airings(st, at, at + 1)) out.add(a.programFull());
        }
        return ok("programs", out);
    }

    // ---------------------------------------------------------------- shows

    private static Map<String, Object> showJson(Map<String, Object> show) {
        String num = ((String) show.get("id")).substring(1);
        List<Object> cast = new ArrayList<>();
        for (List<Object> c : listOfLists(show.get("cast"))) cast.add(obj("name", c.get(0), "role", c.get(1)));
        List<Object> seasons = new ArrayList<>();
        for (List<Object> season : listOfLists(show.get("seasons"))) {
            int s = num(season.get(0));
            List<Object> eps = new ArrayList<>();
            for (int e = 1; e < season.size(); e++) eps.add(episodeJson(show, s, e, (String) season.get(e)));
            seasons.add(obj("seasonNumber", s, "episodes", eps));
        }
        List<Object> images = List.of(obj("imgDir", "shows", "imgName", showImgName(show), "imgWidth", 240, "imgHeight", 360, "vhType", "V"));
        return obj("programId", "SH" + num, "title", show.get("title"), "releaseYear", show.get("year"),
                "longSynopsis", show.get("synopsis"), "duration", show.get("duration"), "stype", show.get("stype"),
                "status", show.get("status"), "rating", show.get("rating"), "subTitle", "", "endYear", numOr(show.get("endYear"), 0),
                "tvObjectId", show.get("id"), "autoId", Long.parseLong(num), "imgDir", "shows", "imgName", showImgName(show),
                "network", show.get("network"), "genres", show.get("genres"), "cast", cast, "seasons", seasons, "images", images);
    }

    private static Map<String, Object> episodeJson(Map<String, Object> show, int season, int episode, String title) {
        String num = ((String) show.get("id")).substring(1);
        long firstAired = LocalDate.of(num(show.get("year")) + season - 1, 9, 1).plusWeeks(episode - 1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return obj("tvObjectId", show.get("id"), "programId", String.format("EP%s%02d%02d", num, season, episode), "title", title,
                "duration", show.get("duration"), "longSynopsis", episodeSynopsis(show, season, episode, title),
                "originalAirDate", firstAired, "seasonNumber", season, "episodeNumber", episode,
                "autoId", Long.parseLong(num) * 10000 + season * 100 + episode);
    }

    private static String episodeSynopsis(Map<String, Object> show, int season, int episode, String title) {
        return show.get("title") + ", season " + season + " episode " + episode + ": \"" + title + "\". " + show.get("synopsis");
    }

    private static String logoName(Map<String, Object> station) {
        return lower(station.get("callSign")) + ".png";
    }

    private static String showImgName(Map<String, Object> show) {
        return lower(show.get("id")) + ".jpg";
    }

    // ---------------------------------------------------------------- help

    private Object help(String id) {
        if ("overview".equals(id)) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> sec : helpSections) {
                List<Object> questions = new ArrayList<>();
                for (Map<String, Object> q : list(sec.get("questions"))) questions.add(obj("id", q.get("id"), "content", q.get("question")));
                all.add(obj("section", sec.get("section"), "questions", questions));
            }
            return ok("allsection", all);
        }
        for (Map<String, Object> sec : helpSections) {
            Map<String, Object> q = byKey(list(sec.get("questions")), "id", id);
            if (q != null) return ok("details", obj("id", q.get("id"), "question", q.get("question"), "content", q.get("content")));
        }
        return fail(404);
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("success", true);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> fail(int code) {
        return obj("success", false, "code", code);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> objectList(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<List<Object>> listOfLists(Object o) {
        return o == null ? List.of() : (List<List<Object>>) o;
    }

    private static Map<String, Object> byKey(List<Map<String, Object>> items, String key, Object value) {
        for (Map<String, Object> m : items) {
            Object v = m.get(key);
            if (v != null && (v.equals(value) || (v instanceof Number && value instanceof Number && num(v) == num(value)))) return m;
        }
        return null;
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    private static int numOr(Object o, int dflt) {
        return o == null ? dflt : num(o);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String lower(Object o) {
        return String.valueOf(o).toLowerCase();
    }

    private static long time(String s) {
        return s == null || s.isEmpty() ? System.currentTimeMillis() / 1000 : Long.parseLong(s);
    }

    /** A tiny JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                        else if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return word.matches("-?\\d+") ? (Object) Integer.valueOf(word) : (Object) Double.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object e : (List<?>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(e, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o); // numbers, booleans, null
            }
        }
    }
}

// Stand-in for the app's backend: a small loopback HTTP server that answers the app's JSON POST
// endpoints (recipes, search parameters, favourites, picture upload, TV schedule and alerts).
// Every answer is computed from the request, the data file (backend-data.json) and in-memory state.
// Run from the project root with only the JDK:  java stubs/backend/BackendStub.java [port] [dataFile]
// Tests start it in-process: BackendStub.start(0, "stubs/backend/backend-data.json").baseUrl()

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy.MM.dd. HH:mm:ss");
    private static final Pattern PIC = Pattern.compile(".*/pics/(\\d+)\\.jpg");
    private static final Collator HU = Collator.getInstance(new Locale("hu", "HU"));

    private final HttpServer server;
    private final List<Map<String, Object>> recipes = new ArrayList<>();
    private final Map<String, Map<String, Object>> recipeById = new HashMap<>();
    private final Map<String, Map<String, Object>> programmes = new HashMap<>();
    private final List<Object> searchParams;
    private final Map<String, Object> week;
    // In-memory state, guarded by synchronized (this).
    private final Map<String, Set<String>> favs = new HashMap<>();       // FBId -> recipe ids
    private final Map<String, List<String>> userImages = new HashMap<>(); // recipe id -> picture URLs
    private final List<byte[]> pics = new ArrayList<>();                  // index = picture number
    private final Map<String, Set<String>> alerts = new HashMap<>();     // device token -> schedule ids

    private BackendStub(int port, String dataFile) throws IOException {
        Map<String, Object> data = map(Json.parse(Files.readString(Path.of(dataFile))));
        for (Object o : list(data.get("Recipes"))) {
            recipes.add(map(o));
            recipeById.put(s(map(o), "ID"), map(o));
        }
        for (Object o : list(data.get("Programmes"))) programmes.put(s(map(o), "programID"), map(o));
        searchParams = list(data.get("SearchParams"));
        week = map(data.get("Week"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port, String dataFile) throws IOException {
        return new BackendStub(port, dataFile);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        System.out.println(stub.baseUrl()); // the server threads keep the JVM running
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                Matcher m = PIC.matcher(path);
                byte[] pic = null;
                synchronized (this) {
                    if (m.matches() && m.group(1).length() < 9 && Integer.parseInt(m.group(1)) < pics.size())
                        pic = pics.get(Integer.parseInt(m.group(1)));
                }
                if (pic == null) sendJson(ex, 404, Map.of("error", "not found"));
                else send(ex, 200, "image/jpeg", pic);
                return;
            }
            String p = path.replaceAll("/+$", "");
            String endpoint = p.substring(p.lastIndexOf('/') + 1);
            Object body;
            try {
                body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                body = null;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            Object d;
            try {
                synchronized (this) {
                    d = answer(endpoint, body instanceof Map ? map(body) : null, host);
                }
            } catch (IllegalArgumentException | DateTimeException e) {
                sendJson(ex, 400, Map.of("error", "bad request: " + e.getMessage()));
                return;
            }
            if (d == null) sendJson(ex, 404, Map.of("error", "not found"));
            else sendJson(ex, 200, Map.of("d", d));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        StringBuilder b = new StringBuilder();
        Json.write(b, o);
        send(ex, code, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---------------------------------------------------------------- endpoints

    /** Returns the value of "d", or null for an unknown endpoint or id (404). Throws IAE for 400. */
    private Object answer(String endpoint, Map<String, Object> q, String host) {
        if (!ENDPOINTS.contains(endpoint)) return null;
        if (q == null) throw new IllegalArgumentException("body must be a JSON object");
        switch (endpoint) {
            case "GetTopRecipes_V12": {
                List<Map<String, Object>> l = new ArrayList<>(recipes);
                sort(l, "created desc");
                return obj("Items", summaries(l.subList(0, Math.min(5, l.size()))));
            }
            case "GetRecipesExt_V12": {
                String text = s(q, "text").toLowerCase(Locale.ROOT), prog = s(q, "programmeid");
                List<Map<String, Object>> hits = new ArrayList<>();
                for (Map<String, Object> r : recipes) {
                    boolean ok = s(r, "Title").toLowerCase(Locale.ROOT).contains(text);
                    for (Object sp : searchParams) {
                        String id = s(map(sp), "paramID"), want = s(q, id);
                        if (!want.isEmpty() && !want.equals(s(map(r.get("Params")), id))) ok = false;
                    }
                    if (!prog.isEmpty() && !list(map(programmes.get(prog)).get("relatedRecipeIDs")).contains(r.get("ID")))
                        ok = false;
                    if (ok) hits.add(r);
                }
                sort(hits, s(q, "orderby"));
                int from = Math.min(Math.max(num(q, "from", 0), 0), hits.size());
                int to = Math.min(Math.max(num(q, "to", 20), from), hits.size());
                return obj("TotalCount", hits.size(), "Items", summaries(hits.subList(from, to)));
            }
            case "GetRecipeExt_V12": {
                Map<String, Object> r = recipeById.get(s(q, "id"));
                return r == null ? null : full(r);
            }
            case "GetSearchParams":
                return obj("Params", searchParams);
            case "AuthUser":
                return obj("AuthStatus", s(q, "FBId").isEmpty() || s(q, "FBAuthToken").isEmpty() ? 0 : 1);
            case "GetFavRecipes_V12":
            case "AddRecipeToFav_V12":
            case "RemoveRecipeFromFav_V12": {
                Set<String> f = favs.computeIfAbsent(s(q, "FBId"), k -> new LinkedHashSet<>());
                String id = s(q, "recipeID");
                if (endpoint.startsWith("Add") && recipeById.containsKey(id)) f.add(id);
                if (endpoint.startsWith("Remove")) f.remove(id);
                List<Map<String, Object>> l = new ArrayList<>();
                for (String i : f) l.add(recipeById.get(i));
                return obj("TotalCount", l.size(), "Items", summaries(l));
            }
            case "RecipeUploadPic_V12": {
                String id = s(q, "recipeID");
                if (!recipeById.containsKey(id)) return null;
                byte[] pic = Base64.getMimeDecoder().decode(s(q, "picdata"));
                if (pic.length == 0) throw new IllegalArgumentException("empty picdata");
                pics.add(pic);
                String url = "http://" + host + "/pics/" + (pics.size() - 1) + ".jpg";
                userImages.computeIfAbsent(id, k -> new ArrayList<>()).add(url);
                return obj("Success", true, "Url", url);
            }
            case "GetProgramList": {
                LocalDate day = LocalDate.parse(s(q, "date"));
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < slots(day).size(); i++) l.add(scheduled(day, i, s(q, "deviceToken")));
                return obj("list", l);
            }
            case "GetProgramDetails": {
                Map<String, Object> p = programmes.get(s(q, "id"));
                if (p == null) return null;
                List<Object> rel = new ArrayList<>();
                for (Object id : list(p.get("relatedRecipeIDs")))
                    if (recipeById.containsKey(id)) rel.add(full(recipeById.get(id)));
                return obj("ID", s(p, "programID"), "Title", s(p, "title"), "ImageUrl", s(p, "imageUrl"),
                        "Lead", s(p, "lead"), "Content", s(p, "content"), "UserFavourite", false,
                        "UserGlobalNotification", false, "relatedRecipes", rel);
            }
            case "ScheduleAlertNA": {
                String pid = s(q, "pid"), token = s(q, "deviceToken");
                if (scheduled(pid, token) == null) return null;
                Set<String> a = alerts.computeIfAbsent(token, k -> new LinkedHashSet<>());
                boolean subscribed = !a.remove(pid);
                if (subscribed) a.add(pid);
                return obj("Subscribed", subscribed);
            }
            default: { // GetUserNotifNA
                String token = s(q, "deviceToken");
                List<Map<String, Object>> l = new ArrayList<>();
                for (String sid : alerts.getOrDefault(token, Set.of())) l.add(scheduled(sid, token));
                l.sort(Comparator.comparing(m -> s(m, "startDateTime")));
                return obj("list", l);
            }
        }
    }

    private static final Set<String> ENDPOINTS = Set.of("GetTopRecipes_V12", "GetRecipesExt_V12",
            "GetRecipeExt_V12", "GetSearchParams", "AuthUser", "GetFavRecipes_V12", "AddRecipeToFav_V12",
            "RemoveRecipeFromFav_V12", "RecipeUploadPic_V12", "GetProgramList", "GetProgramDetails",
            "ScheduleAlertNA", "GetUserNotifNA");

    private List<Object> slots(LocalDate day) {
        return list(week.get(String.valueOf(day.getDayOfWeek().getValue())));
    }

    /** The programme list item for slot i of the day's weekly template. */
    private Map<String, Object> scheduled(LocalDate day, int i, String token) {
        Map<String, Object> slot = map(slots(day).get(i)), p = map(programmes.get(s(slot, "programID")));
        String sid = day.format(DAY_ID) + "-" + i;
        return obj("scheduleID", sid, "programID", s(slot, "programID"), "title", s(p, "title"),
                "lead", s(p, "lead"), "season", s(p, "season"), "episode", s(p, "episode"),
                "startTime", s(slot, "time"),
                "startDateTime", day.atTime(LocalTime.parse(s(slot, "time"))).format(START),
                "isScheduleAlert", !token.isEmpty() && alerts.getOrDefault(token, Set.of()).contains(sid));
    }

    /** The item for a schedule id "yyyyMMdd-slot", or null when it names no slot. */
    private Map<String, Object> scheduled(String sid, String token) {
        try {
            int dash = sid.indexOf('-');
            LocalDate day = LocalDate.parse(sid.substring(0, dash), DAY_ID);
            int i = Integer.parseInt(sid.substring(dash + 1));
            Map<String, Object> m = i < slots(day).size() ? scheduled(day, i, token) : null;
            return m != null && sid.equals(m.get("scheduleID")) ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> full(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>(r);
        m.remove("Params");
        m.put("UserImages", new ArrayList<>(userImages.getOrDefault(s(r, "ID"), List.of())));
        return m;
    }

    private static List<Object> summaries(List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : l)
            out.add(obj("ID", s(r, "ID"), "Title", s(r, "Title"), "ImageUrl", s(r, "ImageUrl"),
                    "Created", s(r, "Created"), "Updated", s(r, "Updated")));
        return out;
    }

    /** orderby: "title" or "created", optionally followed by "desc"; anything else keeps data order. */
    private static void sort(List<Map<String, Object>> l, String orderby) {
        String[] o = orderby.trim().toLowerCase(Locale.ROOT).split("\\s+");
        Comparator<Map<String, Object>> c = o[0].equals("title") ? (a, b) -> HU.compare(s(a, "Title"), s(b, "Title"))
                : o[0].equals("created") ? Comparator.comparing(r -> s(r, "Created")) : null;
        if (c != null) l.sort(o.length > 1 && o[1].equals("desc") ? c.reversed() : c);
    }

    // ---------------------------------------------------------------- small helpers

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map<String, Object> m, String key, int dflt) {
        return s(m, key).isEmpty() ? dflt : Integer.parseInt(s(m, key).trim());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o == null ? Map.of() : (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    /** Minimal JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, booleans, null. */
    static final class Json {
        private static final Pattern NUM = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        /** Parses a whole document; throws IllegalArgumentException when it is not valid JSON. */
        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.err();
            return v;
        }

        private IllegalArgumentException err() { return new IllegalArgumentException("malformed JSON at " + i); }

        private void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

        private char peek() {
            ws();
            if (i >= s.length()) throw err();
            return s.charAt(i);
        }

        /** Consumes a separator or the closing bracket; true when more items follow. */
        private boolean more(char close) {
            char c = peek();
            i++;
            if (c == ',') return true;
            if (c == close) return false;
            throw err();
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (peek() == '}') { i++; return m; }
                do {
                    String k = str();
                    if (peek() != ':') throw err();
                    i++;
                    m.put(k, value());
                } while (more('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (more(']'));
                return l;
            }
            if (c == '"') return str();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : (Object) w.equals("true");
                }
            Matcher m = NUM.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw err();
            i = m.end();
            return m.group(2) == null && m.group(3) == null ? (Object) Long.parseLong(m.group()) : Double.parseDouble(m.group());
        }

        private String str() {
            if (peek() != '"') throw err();
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c < 0x20) throw err();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err();
                char e = s.charAt(i++);
                if (e == 'u') {
                    if (i + 4 > s.length() || !s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) throw err();
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "\"\\/bfnrt".indexOf(e);
                    if (k < 0) throw err();
                    b.append("\"\\/\b\f\n\r\t".charAt(k));
                }
            }
        }

        static void write(StringBuilder b, Object v) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Collection<?> l) {
                b.append('[');
                String sep = "";
                for (Object o : l) {
                    b.append(sep);
                    sep = ",";
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String str) {
                quote(b, str);
            } else {
                b.append(v); // Number, Boolean or null
            }
        }

        private static void quote(StringBuilder b, String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}

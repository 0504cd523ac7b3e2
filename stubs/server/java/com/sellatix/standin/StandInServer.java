/*
 * Stand-in for the organisation's server, which can't be had here: a small HTTPS server (JDK
 * HttpServer, json-simple) that answers the requests the app sends, computed from its own state.
 * Its first data come from standin-data.json beside it. Written for this project.
 */
package com.sellatix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String SESSION_NAME = "sids";
    static final String CREDENTIALS_ERROR = "credentialsError";

    private final HttpsServer mServer;
    private final JSONObject mData;
    private final long mToday;
    private final Map<String, String[]> mSessions = new HashMap<>();
    /** Sent SMS and e-mails, one map a message. */
    public final List<Map<String, String>> sentMessages = new ArrayList<>();
    /** The parameters of the last request to each path. */
    public final Map<String, Map<String, String>> lastRequest = new HashMap<>();
    /** Requests to client_appfeedback.php. */
    public final List<Map<String, String>> clientFeedback = new ArrayList<>();

    /**
     * Starts on a free port of this machine with the key pair in the key store that the system
     * property standin.keystore names (password standin.password, default "changeit").
     */
    public static StandInServer start() throws Exception {
        return new StandInServer(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }

    private StandInServer(int port) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
            mData = (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        mToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long now = System.currentTimeMillis() / 1000;
        for (Object org : orgs().values()) {
            for (Object user : (JSONArray) ((JSONObject) org).get("users")) {
                JSONObject u = (JSONObject) user;
                u.put("passmd5", md5((String) u.remove("pass")));
            }
            for (Object member : (JSONArray) ((JSONObject) org).get("members")) {
                ((JSONObject) member).put("changed", now);
            }
        }
        char[] password = System.getProperty("standin.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getBaseUrl() {
        return "https://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    // ##### state, also for the tests' own calls #####

    public synchronized JSONObject org(String ov) {
        return (JSONObject) orgs().get(ov.toLowerCase(Locale.ROOT));
    }

    /** The user id of a session, or null. */
    public synchronized String sessionUser(String sid) {
        String[] session = mSessions.get(sid);
        return session == null ? null : session[1];
    }

    /** Forgets every session, as a server restart would. */
    public synchronized void dropSessions() {
        mSessions.clear();
    }

    /** Gives a user a new password, as the user would on the organisation's web site. */
    public synchronized void changePassword(String ov, String username, String password) {
        for (Object o : (JSONArray) org(ov).get("users")) {
            if (username.equals(((JSONObject) o).get("username"))) ((JSONObject) o).put("passmd5", md5(password));
        }
    }

    /** Marks a member as deleted; the next incremental member list reports it with ki "t". */
    public synchronized void deleteMember(String ov, String userId) {
        JSONObject member = member(org(ov), userId);
        member.put("deleted", true);
        member.put("changed", System.currentTimeMillis() / 1000 + 1);
    }

    /** Changes one field of a member and its change time. */
    public synchronized void changeMember(String ov, String userId, String key, String value) {
        JSONObject member = member(org(ov), userId);
        member.put(key, value);
        member.put("changed", System.currentTimeMillis() / 1000 + 1);
    }

    /** Removes a duty, as its organiser would. */
    public synchronized void removeDuty(String ov, long id) {
        ((JSONArray) org(ov).get("duties")).removeIf(d -> ((Long) ((JSONObject) d).get("i")) == id);
    }

    public synchronized double getSaldo(String ov) {
        return ((Number) org(ov).get("saldo")).doubleValue();
    }

    /** The participation entry of a user in a period, or null. */
    public synchronized JSONObject helfer(String ov, long zid, String userId) {
        return (JSONObject) ((JSONObject) zeitraum(org(ov), zid)[1].get("h")).get(userId);
    }

    private JSONObject orgs() {
        return (JSONObject) mData.get("orgs");
    }

    // ##### HTTP #####

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), params);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** Form body; of a repeated name the last value counts. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
        return params;
    }

    private String answer(String path, Map<String, String> p) {
        lastRequest.put(path, p);
        switch (path) {
            case "/api/app/v1/connect.php":
                return connect(p).toJSONString();
            case "/api/app/v1/login.php":
                return login(p);
            case "/ajax/client_appfeedback.php":
                clientFeedback.add(p);
                return "OK";
            default:
        }
        String[] session = mSessions.get(p.get(SESSION_NAME));
        if (path.equals("/api/app/v1/logout.php")) {
            mSessions.remove(p.get(SESSION_NAME));
            return status(true, null).toJSONString();
        }
        if (session == null) return CREDENTIALS_ERROR;
        JSONObject org = org(session[0]);
        String u = session[1];
        switch (path) {
            case "/api/app/v1/veranstaltung_liste.php":
                return StandInDuties.liste(this, org, u, p).toJSONString();
            case "/api/app/v1/veranstaltung_details.php":
                return StandInDuties.details(this, org, u, p).toJSONString();
            case "/api/app/v1/veranstaltung_meldung.php":
                return StandInDuties.meldung(this, org, u, p).toJSONString();
            case "/api/app/v1/veranstaltung_feedback.php":
                return StandInDuties.feedback(this, org, u, p).toJSONString();
            case "/api/app/v1/mitarbeiter.php":
                return mitarbeiter(org, p).toJSONString();
            case "/api/app/v1/sms.php":
                return StandInMessages.answer(this, org, u, "sms", p).toJSONString();
            case "/api/app/v1/mail.php":
                return StandInMessages.answer(this, org, u, "mail", p).toJSONString();
            default:
                return status(false, "Unbekannte Anfrage " + path).toJSONString();
        }
    }

    static JSONObject status(boolean ok, String fehler) {
        JSONObject result = new JSONObject();
        result.put("status", ok ? "OK" : "FEHLER");
        if (!ok) result.put("fehler", fehler);
        return result;
    }

    // ##### connect, login #####

    private JSONObject connect(Map<String, String> p) {
        String ov = p.getOrDefault("ov", "").trim().toLowerCase(Locale.ROOT);
        JSONObject refused = (JSONObject) mData.get("refused");
        if (refused.containsKey(ov)) return status(false, (String) refused.get(ov));
        if (org(ov) == null) return status(false, "Organisation unbekannt");
        JSONObject result = status(true, null);
        result.put("url_read", getBaseUrl());
        result.put("url_write", getBaseUrl());
        result.put("timeout", 20000L);
        return result;
    }

    private String login(Map<String, String> p) {
        JSONObject org = org(p.getOrDefault("ov", ""));
        JSONObject user = null;
        if (org != null) {
            for (Object o : (JSONArray) org.get("users")) {
                JSONObject candidate = (JSONObject) o;
                if (candidate.get("username").equals(p.get("username")) && candidate.get("passmd5").equals(p.get("passmd5"))) {
                    user = candidate;
                }
            }
        }
        if (user == null) return CREDENTIALS_ERROR;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String sid = hex(random);
        mSessions.put(sid, new String[] {p.get("ov").toLowerCase(Locale.ROOT), (String) user.get("u")});

        JSONObject result = new JSONObject();
        JSONObject sess = new JSONObject();
        sess.put(SESSION_NAME, sid);
        result.put("sess", sess);
        JSONObject member = member(org, (String) user.get("u"));
        JSONObject env = new JSONObject();
        env.put("u", user.get("u"));
        env.put("n", member.get("f") + " " + member.get("l"));
        for (String key : new String[] {"srv", "bez", "san", "usr"}) env.put(key, org.get(key));
        for (String key : new String[] {"am", "pro", "perm", "grp", "showextlist", "termmon"}) env.put(key, user.get(key));
        result.put("env", env);
        StringBuilder lists = new StringBuilder();
        for (String key : new String[] {"grp", "kat", "quali_1", "quali_2", "quali_3", "fe", "ausbi"}) {
            if (org.containsKey(key)) {
                result.put(key, org.get(key));
                lists.append(JSONObject.toString(key, org.get(key)));
            }
        }
        result.put("hash", md5(lists.toString()));
        result.put("ro", user.get("ro"));
        return result.toJSONString();
    }

    // ##### members #####

    JSONObject member(JSONObject org, String userId) {
        for (Object o : (JSONArray) org.get("members")) {
            if (userId.equals(((JSONObject) o).get("u"))) return (JSONObject) o;
        }
        return null;
    }

    private JSONArray mitarbeiter(JSONObject org, Map<String, String> p) {
        long since = p.containsKey("aktuell") ? Long.parseLong(p.get("aktuell")) : -1;
        JSONArray result = new JSONArray();
        for (Object o : (JSONArray) org.get("members")) {
            JSONObject member = (JSONObject) o;
            boolean deleted = Boolean.TRUE.equals(member.get("deleted"));
            if (since < 0 ? deleted : ((Long) member.get("changed")) <= since) continue;
            JSONObject entry = new JSONObject();
            for (Object key : member.keySet()) {
                if (key.equals("changed") || key.equals("deleted")) continue;
                entry.put(key, encode(String.valueOf(member.get(key))));
            }
            entry.put("ki", deleted ? "t" : "f");
            result.add(entry);
        }
        return result;
    }

    // ##### helpers #####

    /** [duty, period] of a period id, or null. */
    JSONObject[] zeitraum(JSONObject org, long zid) {
        for (Object d : (JSONArray) org.get("duties")) {
            for (Object z : (JSONArray) ((JSONObject) d).get("z")) {
                if (((Long) ((JSONObject) z).get("i")) == zid) return new JSONObject[] {(JSONObject) d, (JSONObject) z};
            }
        }
        return null;
    }

    /** Epoch seconds of a day offset from today and a time "H:m". */
    long seconds(long tag, String time) {
        String[] hm = time.split(":");
        return mToday + tag * 86400 + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

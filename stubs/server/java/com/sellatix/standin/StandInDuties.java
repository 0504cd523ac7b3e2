/*
 * Part of the stand-in server (see StandInServer): duties, their periods, sign-ups and feedback.
 */
package com.sellatix.standin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Map;

class StandInDuties {

    private static final long MONTH = 31L * 86400;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long start(StandInServer server, JSONObject z) {
        return server.seconds((Long) z.get("tag"), (String) z.get("von"));
    }

    static long end(StandInServer server, JSONObject z) {
        return server.seconds((Long) z.get("tag"), (String) z.get("bis"));
    }

    static String state(JSONObject z, String u) {
        JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(u);
        return h == null ? "" : (String) h.get("h");
    }

    /** Feedback still open for the user: the duty's "rm" once an assigned period has begun. */
    static String rueckmeldung(StandInServer server, JSONObject d, JSONObject z, String u) {
        JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(u);
        String rm = (String) d.get("rm");
        if (rm == null || h == null || !"f".equals(h.get("h")) || Boolean.TRUE.equals(h.get("fb_done"))
                || start(server, z) > now()) {
            return "";
        }
        return rm;
    }

    /** Fully staffed: at least as many assigned helpers as the requirement profiles ask for. */
    static boolean voll(JSONObject z) {
        long needed = 0;
        if (z.get("ap") != null) for (Object a : (JSONArray) z.get("ap")) needed += (Long) ((JSONObject) a).get("az");
        long fest = 0;
        for (Object h : ((JSONObject) z.get("h")).values()) if ("f".equals(((JSONObject) h).get("h"))) fest++;
        return needed > 0 && fest >= needed;
    }

    static JSONArray liste(StandInServer server, JSONObject org, String u, Map<String, String> p) {
        long months = Long.parseLong(p.getOrDefault("monate", "1"));
        JSONArray result = new JSONArray();
        for (Object o : (JSONArray) org.get("duties")) {
            JSONObject d = (JSONObject) o;
            JSONArray periods = new JSONArray();
            for (Object zo : (JSONArray) d.get("z")) {
                JSONObject z = (JSONObject) zo;
                long start = start(server, z);
                String r = rueckmeldung(server, d, z, u);
                boolean inRange = end(server, z) >= now() && start <= now() + months * MONTH;
                if (!inRange && r.isEmpty()) continue;
                JSONObject entry = new JSONObject();
                entry.put("i", z.get("i"));
                entry.put("s", start);
                entry.put("e", end(server, z));
                if (z.get("b") != null) entry.put("b", z.get("b"));
                entry.put("h", state(z, u));
                entry.put("d", voll(z));
                entry.put("r", r);
                periods.add(entry);
            }
            if (periods.isEmpty()) continue;
            JSONObject entry = new JSONObject();
            for (String key : new String[] {"i", "t", "b", "v", "f", "zt"}) if (d.containsKey(key)) entry.put(key, d.get(key));
            entry.put("z", periods);
            result.add(entry);
        }
        return result;
    }

    static JSONObject details(StandInServer server, JSONObject org, String u, Map<String, String> p) {
        JSONObject d = duty(org, Long.parseLong(p.getOrDefault("id", "0")));
        if (d == null) return StandInServer.status(false, "Veranstaltung nicht gefunden.");
        JSONObject result = StandInServer.status(true, null);
        for (String key : new String[] {"i", "nr", "bes", "bem", "bei", "kl", "g", "kat", "e", "zgb", "d", "fe", "vo", "volat", "volon",
                "an", "aa", "ao", "ae", "at", "atu", "ans"}) {
            if (d.containsKey(key)) result.put(key, d.get(key));
        }
        if (d.containsKey("vp")) result.put("v", d.get("vp"));
        if (d.containsKey("ms_tag")) result.put("ms", server.seconds((Long) d.get("ms_tag"), "23:59"));
        JSONArray periods = new JSONArray();
        for (Object zo : (JSONArray) d.get("z")) {
            JSONObject z = (JSONObject) zo;
            JSONObject entry = new JSONObject();
            entry.put("i", z.get("i"));
            entry.put("d", voll(z));
            entry.put("r", rueckmeldung(server, d, z, u));
            String own = state(z, u);
            entry.put("h", own);
            JSONObject ownEntry = (JSONObject) ((JSONObject) z.get("h")).get(u);
            if (ownEntry != null && ownEntry.get("q") != null) entry.put("q", ownEntry.get("q"));
            if (z.get("tp") != null) entry.put("tp", z.get("tp"));
            if (z.get("tz") != null) entry.put("tz", z.get("tz"));
            entry.put("am", allowed(d, own));
            entry.put("pb", z.get("pb") == null ? new JSONObject() : z.get("pb"));
            entry.put("ap", z.get("ap") == null ? new JSONArray() : z.get("ap"));
            for (String list : new String[] {"f", "m", "a", "ai"}) entry.put(list, new JSONArray());
            for (Object key : ((JSONObject) z.get("h")).keySet()) {
                JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(key);
                String list = (String) h.get("h");
                if ("r".equals(list)) continue;
                JSONObject helper = new JSONObject();
                helper.put("u", key);
                for (String field : new String[] {"b", "be", "q", "pi", "pr"}) if (h.get(field) != null) helper.put(field, h.get(field));
                if (h.get("s_zeit") != null) helper.put("s", server.seconds((Long) z.get("tag"), (String) h.get("s_zeit")));
                if (h.get("e_zeit") != null) helper.put("e", server.seconds((Long) z.get("tag"), (String) h.get("e_zeit")));
                ((JSONArray) entry.get(list)).add(helper);
            }
            periods.add(entry);
        }
        result.put("z", periods);
        return result;
    }

    private static JSONArray allowed(JSONObject d, String state) {
        JSONArray am = new JSONArray();
        if ("r".equals(state)) {
            am.add("meld");
            am.add("abs");
        } else if ("m".equals(state) || "a".equals(state) || ("f".equals(state) && "t".equals(d.get("t")))) {
            am.add("storno");
        }
        return am;
    }

    /** Sign-up actions: meld r→m (Termin r→f), storno with bem m→a (Termin f→a), abs r→a, storno a→r. */
    static JSONObject meldung(StandInServer server, JSONObject org, String u, Map<String, String> p) {
        JSONObject d = duty(org, Long.parseLong(p.getOrDefault("id", "0")));
        if (d == null) return StandInServer.status(false, "Veranstaltung nicht gefunden.");
        if (d.containsKey("ms_tag") && server.seconds((Long) d.get("ms_tag"), "23:59") < now()) {
            return StandInServer.status(false, "Meldeschluss überschritten");
        }
        boolean termin = "t".equals(d.get("t"));
        String aktion = p.getOrDefault("aktion", "");
        JSONArray targets = new JSONArray();
        for (Object zo : (JSONArray) d.get("z")) {
            JSONObject z = (JSONObject) zo;
            if (!p.containsKey("zid") || String.valueOf(z.get("i")).equals(p.get("zid"))) targets.add(z);
        }
        if (targets.isEmpty()) return StandInServer.status(false, "Zeitraum nicht gefunden.");
        for (Object zo : targets) {
            String state = state((JSONObject) zo, u);
            String next = null;
            if (aktion.equals("meld") && state.equals("r")) next = termin ? "f" : "m";
            else if (aktion.equals("abs") && state.equals("r")) next = "a";
            else if (aktion.equals("storno") && p.containsKey("bem") && (state.equals("m") || (termin && state.equals("f")))) next = "a";
            else if (aktion.equals("storno") && !p.containsKey("bem") && state.equals("a")) next = "r";
            if (next == null) return StandInServer.status(false, "Diese Meldung ist nicht möglich.");
        }
        for (Object zo : targets) {
            JSONObject z = (JSONObject) zo;
            JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(u);
            String state = (String) h.get("h");
            h.remove("s_zeit");
            h.remove("e_zeit");
            h.remove("b");
            if (aktion.equals("meld")) {
                h.put("h", termin ? "f" : "m");
                if (p.containsKey("start")) h.put("s_zeit", p.get("start"));
                if (p.containsKey("ende")) h.put("e_zeit", p.get("ende"));
            } else if (aktion.equals("abs")) {
                h.put("h", "a");
            } else if (p.containsKey("bem")) {
                h.put("h", "a");
                h.put("b", p.get("bem"));
            } else {
                h.put("h", state.equals("a") ? "r" : state);
            }
        }
        return StandInServer.status(true, null);
    }

    /** Read (id, zid): what is asked. Write (+ ende, bemerkung, behandlung, transport): store it. */
    static JSONObject feedback(StandInServer server, JSONObject org, String u, Map<String, String> p) {
        JSONObject[] dz = server.zeitraum(org, Long.parseLong(p.getOrDefault("zid", "0")));
        if (dz == null) return StandInServer.status(false, "Zeitraum nicht gefunden.");
        JSONObject d = dz[0];
        JSONObject z = dz[1];
        String r = rueckmeldung(server, d, z, u);
        JSONObject statHolder = "z".equals(d.get("stat")) ? z : d;
        JSONObject stats = (JSONObject) statHolder.get("statistik");
        boolean write = p.containsKey("ende") || p.containsKey("behandlung") || p.containsKey("transport") || p.containsKey("bemerkung");
        if (write) {
            if (r.isEmpty()) return StandInServer.status(false, "Für diesen Zeitraum ist keine Rückmeldung offen.");
            JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(u);
            if (p.containsKey("ende")) h.put("ende", p.get("ende"));
            if (p.containsKey("bemerkung")) h.put("bemerkung", p.get("bemerkung"));
            if (p.containsKey("behandlung") || p.containsKey("transport")) {
                stats = new JSONObject();
                stats.put("user_id", u);
                stats.put("behandlung", Long.parseLong(p.getOrDefault("behandlung", "0")));
                stats.put("transport", Long.parseLong(p.getOrDefault("transport", "0")));
                statHolder.put("statistik", stats);
            }
            h.put("fb_done", true);
            return StandInServer.status(true, null);
        }
        JSONObject result = StandInServer.status(true, null);
        JSONObject ende = new JSONObject();
        ende.put("abfrage", r.contains("e"));
        JSONObject h = (JSONObject) ((JSONObject) z.get("h")).get(u);
        if (h != null && h.get("ende") != null) ende.put("wert", h.get("ende"));
        result.put("ende", ende);
        JSONObject statistik = new JSONObject();
        statistik.put("abfrage", r.contains("s"));
        statistik.put("typ", d.get("stat") == null ? "z" : d.get("stat"));
        if (stats != null) statistik.putAll(stats);
        result.put("statistik", statistik);
        return result;
    }

    private static JSONObject duty(JSONObject org, long id) {
        for (Object o : (JSONArray) org.get("duties")) if (((Long) ((JSONObject) o).get("i")) == id) return (JSONObject) o;
        return null;
    }
}

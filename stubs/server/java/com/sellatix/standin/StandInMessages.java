/*
 * Part of the stand-in server (see StandInServer): SMS and e-mail to members, their templates
 * and the SMS balance.
 */
package com.sellatix.standin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the SMS and mail actions from the organisation record that the server holds in memory,
 * and no message leaves it. A send only checks the text, the subject and each listed recipient.
 * For SMS it then lowers the stored balance by recipients × 160-character parts × route price,
 * rounded to cents. Last, it appends the request parameters, with type and sender added, to the
 * server's sentMessages list, where tests can read them.
 */
class StandInMessages {

    static JSONObject answer(StandInServer server, JSONObject org, String u, String type, Map<String, String> p) {
        switch (p.getOrDefault("action", "")) {
            case "getSaldo": {
                if (!type.equals("sms")) break;
                JSONObject result = StandInServer.status(true, null);
                result.put("saldo", String.format(Locale.ROOT, "%.2f", ((Number) org.get("saldo")).doubleValue()));
                return result;
            }
            case "getVorlagen": {
                JSONObject result = StandInServer.status(true, null);
                JSONArray vorlagen = new JSONArray();
                for (Object o : (JSONArray) ((JSONObject) org.get("vorlagen")).get(type)) {
                    JSONObject entry = new JSONObject();
                    entry.put("bez", StandInServer.encode((String) ((JSONObject) o).get("bez")));
                    entry.put("text", StandInServer.encode((String) ((JSONObject) o).get("text")));
                    vorlagen.add(entry);
                }
                result.put("vorlagen", vorlagen);
                return result;
            }
            case "getPotEmpf":
                return recipients(org, type, p);
            case "send":
                return send(server, org, u, type, p);
            default:
        }
        return StandInServer.status(false, "Unbekannte Aktion");
    }

    /** Why a member can't get this type of message, or "ja". */
    static String versand(JSONObject member, String type) {
        String address = (String) member.get(type.equals("sms") ? "m" : "e");
        if (address != null && !address.isEmpty()) return "ja";
        return type.equals("sms") ? "kein_handy" : "keine_email";
    }

    private static boolean inRange(JSONObject member, String key, Map<String, String> p, String min, String max) {
        String value = (String) member.get(key);
        long v = value == null || value.isEmpty() ? -1 : Long.parseLong(value);
        if (p.containsKey(min) && v < Long.parseLong(p.get(min))) return false;
        return !p.containsKey(max) || (v >= 0 && v <= Long.parseLong(p.get(max)));
    }

    private static JSONObject recipients(JSONObject org, String type, Map<String, String> p) {
        long gruppe = Long.parseLong(p.getOrDefault("gruppe", "0"));
        boolean onlyActive = "1".equals(p.get("status"));
        JSONArray empf = new JSONArray();
        long ok = 0;
        long nok = 0;
        for (Object o : (JSONArray) org.get("members")) {
            JSONObject member = (JSONObject) o;
            if (Boolean.TRUE.equals(member.get("deleted"))) continue;
            if ((((Long) member.get("g")) & gruppe) == 0) continue;
            if (onlyActive && "g".equals(member.get("st"))) continue;
            if (!inRange(member, "q1", p, "minquali", "maxquali") || !inRange(member, "d", p, "mindist", "maxdist")) continue;
            String versand = versand(member, type);
            if (versand.equals("ja")) ok++;
            else nok++;
            JSONObject entry = new JSONObject();
            entry.put("user_id", StandInServer.encode((String) member.get("u")));
            entry.put("versand", versand);
            entry.put("name", StandInServer.encode((String) member.get("l")));
            entry.put("vorname", StandInServer.encode((String) member.get("f")));
            empf.add(entry);
        }
        JSONObject result = StandInServer.status(true, null);
        result.put("empf", empf);
        result.put("anzalle", ok + nok);
        result.put("anzok", ok);
        result.put("anznok", nok);
        result.put("anzblockanlass", 0L);
        result.put(type.equals("sms") ? "anzfehlernr" : "anzfehleradr", 0L);
        result.put(type.equals("sms") ? "anzkeinhandy" : "anzkeineemail", nok);
        return result;
    }

    private static JSONObject send(StandInServer server, JSONObject org, String u, String type, Map<String, String> p) {
        String text = p.getOrDefault("text", "").trim();
        if (text.isEmpty()) return StandInServer.status(false, "Kein Text angegeben");
        if (type.equals("mail") && p.getOrDefault("betreff", "").trim().isEmpty()) return StandInServer.status(false, "Kein Betreff angegeben");
        String[] ids = p.getOrDefault("empf", "").split(",");
        int count = 0;
        for (String id : ids) {
            if (id.trim().isEmpty()) continue;
            JSONObject member = server.member(org, id.trim());
            if (member == null || Boolean.TRUE.equals(member.get("deleted")) || !versand(member, type).equals("ja")) {
                return StandInServer.status(false, "Empfänger " + id + " kann nicht erreicht werden");
            }
            count++;
        }
        if (count == 0) return StandInServer.status(false, "Keine Empfänger angegeben");
        if (type.equals("sms")) {
            int parts = (text.length() + 159) / 160;
            // Each route has its price per SMS; without one the standard route is used.
            JSONObject preise = (JSONObject) org.get("sms_preise");
            Number preis = (Number) preise.get(p.getOrDefault("versand", "standard"));
            if (preis == null) return StandInServer.status(false, "Unbekannte Versandart");
            double cost = count * parts * preis.doubleValue();
            double saldo = ((Number) org.get("saldo")).doubleValue();
            if (cost > saldo + 1e-9) return StandInServer.status(false, "Guthaben zu gering");
            org.put("saldo", Math.round((saldo - cost) * 100) / 100.0);
        }
        Map<String, String> message = new LinkedHashMap<>(p);
        message.put("type", type);
        message.put("from", u);
        server.sentMessages.add(message);
        JSONObject result = StandInServer.status(true, null);
        result.put("anz_empf", (long) count);
        return result;
    }
}

// Part of the backend stand-in: helpers to build the app's {"result","code","message","data"} answers and to read state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class Json {
    private Json() { }

    /** Configs.Success / Warnning / Error as the app compares them. */
    public static final String SUCCESS = "SUCCESS", WARNNIG = "WARNNIG", ERROR = "ERROR";
    /** HttpRequestCode.SUCCESS / WARNNIG / WARNNIG_FORCELOGOUT and the invalid-session code. */
    public static final String OK = "100", WARN = "200", FORCELOGOUT = "003", INVALID = "004";

    /** Thrown by a handler (or the auth helpers) to answer with body at once. */
    public static class Reply extends RuntimeException {
        public final JsonObject body;
        public Reply(JsonObject body) { super(str(body, "message"), null, false, false); this.body = body; }
    }

    /** {"result": result, "code": code, "message": message}. */
    public static JsonObject reply(String result, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject ok(String message) { return reply(SUCCESS, OK, message); }
    /** SUCCESS "100" with "data": data. */
    public static JsonObject ok(String message, JsonElement data) { JsonObject o = ok(message); o.add("data", data); return o; }
    /** WARNNIG "200": a refusal the app shows (wrong password, wrong OTP, nothing found ...). */
    public static JsonObject warn(String message) { return reply(WARNNIG, WARN, message); }
    public static JsonObject error(String code, String message) { return reply(ERROR, code, message); }
    /** ERROR "004": token_access / session not valid. */
    public static JsonObject invalid() { return error(INVALID, "Your session is no longer valid. Please log in again."); }

    /** Throws a Reply for the answer. */
    public static Reply fail(JsonObject answer) { return new Reply(answer); }

    /** Copy of o with "result" as first key (the app's isJsonType needs it). */
    public static JsonObject resultFirst(JsonObject o) {
        if (!o.has("result") || o.entrySet().iterator().next().getKey().equals("result")) return o;
        JsonObject r = new JsonObject();
        r.add("result", o.get("result"));
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().equals("result")) r.add(e.getKey(), e.getValue());
        return r;
    }

    /** A JSON array of the given elements. */
    public static JsonArray array(JsonElement... items) { JsonArray a = new JsonArray(); for (JsonElement e : items) a.add(e); return a; }

    /** String value of key (null when absent or JSON null). */
    public static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** First object of array whose key equals value (as string), or null. */
    public static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /** New object with only the given keys of o ("" for missing ones, so non-null model fields get a value). */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) && !o.get(k).isJsonNull() ? o.get(k) : new com.google.gson.JsonPrimitive(""));
        return r;
    }

    /** Next numeric id for an array of objects keyed by idKey (max + 1). */
    public static String nextId(JsonArray a, String idKey) {
        long max = 0;
        for (JsonElement e : a) {
            try { max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), idKey))); } catch (RuntimeException ignored) { }
        }
        return String.valueOf(max + 1);
    }
}
